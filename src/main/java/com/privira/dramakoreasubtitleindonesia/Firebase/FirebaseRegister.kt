/*
 * Subscribes the device to the "AllDevices" messaging topic and fetches the instance ID token,
 * each as an asynchronous Firebase task whose outcome is only written to the debug log. The two
 * functions share no state and can be called in any order.
 */
package com.privira.dramakoreasubtitleindonesia.Firebase

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging

fun initFirebaseDevices(context: Context) {
    Log.d("LOG", "Firebase Init Device " )
    val topic = "AllDevices"
    FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener { task ->
        if (task.isSuccessful) {
            Log.d("LOG", "Firebase Init Device : Sukses " + topic)
        } else {
            Log.d("LOG", "Firebase Init Device : Gagal")
        }
    }
}


fun initFirebaseToken(activity: Activity) {
    Log.d("LOG", "Firebase Init Token")
    FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.d("LOG", "getInstanceId failed", task.exception)
                    // Leaves only this listener, so a failed task never reaches the token read
                    // below.
                    return@OnCompleteListener
                }

                val token = task.result?.token
                Log.d("LOG", "Firebase Init Token : " + token)
            })
}

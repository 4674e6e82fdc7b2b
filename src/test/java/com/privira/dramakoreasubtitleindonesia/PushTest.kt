/*
 * Checks the push wiring under Robolectric. The first test resolves the messaging service and
 * receiver declared in the manifest, then feeds the service one message and one new token and
 * compares everything it logged. The second test launches the main screen and waits until the
 * token request has logged either outcome.
 */
package com.privira.dramakoreasubtitleindonesia

import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.privira.dramakoreasubtitleindonesia.Firebase.MyFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest : AppTest() {
    @Test
    fun messagingServiceHandlesMessageAndNewToken() {
        val app = RuntimeEnvironment.getApplication()
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val found = app.packageManager.queryIntentServices(event, 0).map { it.serviceInfo.name }
        // Comparing whole lists means exactly one service in the package may answer the messaging
        // event.
        assertEquals(listOf(MyFirebaseMessagingService::class.java.name), found)
        // Messages reach the service through firebase-iid's receiver.
        val receive = Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
        assertEquals(listOf("com.google.firebase.iid.FirebaseInstanceIdReceiver"),
            app.packageManager.queryBroadcastReceivers(receive, 0).map { it.activityInfo.name })

        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        val bundle = Bundle()
        bundle.putString("from", "/topics/AllDevices")
        bundle.putString("post_id", "24")
        // Setting gcm.n.e to 1 makes the bundle carry a notification, so getNotification gives the
        // body below. The from and gcm keys stay out of getData, which is why the expected payload
        // holds only post_id.
        bundle.putString("gcm.n.e", "1")
        bundle.putString("gcm.n.body", "Star Hospital Episode 3")
        service.onMessageReceived(RemoteMessage(bundle))
        service.onNewToken("token-42")
        // Equality over the whole tag log fixes the order of the four lines and allows no other
        // line under that tag. The token line ends in a colon.
        assertEquals(
            listOf("From: /topics/AllDevices", "Message data payload: {post_id=24}",
                "Message Notification Body: Star Hospital Episode 3", "Refreshed token: token-42:"),
            ShadowLog.getLogsForTag("MyFirebaseMsgService").map { it.msg })
    }

    @Test
    fun launchLogsTheFirebaseTokenOrItsFailure() {
        launchMain()
        waitFor("token log") {
            ShadowLog.getLogsForTag("LOG").any { it.msg.startsWith("Firebase Init Token : ") || it.msg == "getInstanceId failed" }
        }
        val failure = ShadowLog.getLogsForTag("LOG").firstOrNull { it.msg == "getInstanceId failed" }
        // Either outcome passes, but a failure must have been logged with its exception.
        if (failure != null) assertTrue(failure.throwable != null)
    }
}

package com.privira.dramakoreasubtitleindonesia

import android.os.Looper
import com.privira.dramakoreasubtitleindonesia.Retrofit.ApiClient
import com.privira.dramakoreasubtitleindonesia.Room.AppDatabase
import com.privira.dramakoreasubtitleindonesia.stubs.ApiServer
import com.google.firebase.FirebaseApp
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Starts the API stand-in on a free port and points the app at it, as a run with the api_url
 * setting does; creates the content provider the manifest declares, as the Android host does.
 */
abstract class AppTest {
    lateinit var server: ApiServer

    @Before
    fun startApi() {
        server = ApiServer.start(0)
        System.setProperty("api_url", "http://127.0.0.1:${server.port}/api/")
        ApiClient.retrofitMember = null
        AppDatabase.destroyInstance()
        FirebaseApp.clearInstancesForTest() // kept across tests, with an earlier test's context
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @After
    fun stopApi() {
        server.stop()
    }

    /** Runs the main looper until [done] holds, as the app's callbacks arrive from the network. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        shadowOf(Looper.getMainLooper()).idle()
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

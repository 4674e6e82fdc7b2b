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
import org.robolectric.android.controller.ActivityController
import java.net.ServerSocket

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

    /** Opens a screen while the API takes its requests and answers none, closes the screen, then drops them. */
    fun leaveBeforeAnswer(open: () -> ActivityController<*>) {
        val port = server.port
        server.stop()
        ServerSocket(port).use { s ->
            s.soTimeout = 10000
            val screen = open()
            s.accept().use { screen.pause().stop().destroy() }
        }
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

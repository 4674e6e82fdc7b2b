package com.privira.dramakoreasubtitleindonesia

import android.widget.TextView
import com.privira.dramakoreasubtitleindonesia.Activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {
    @Test
    fun launchShowsDrawerHeaderSignedOut() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Please Sign In", activity.findViewById<TextView>(R.id.nav_header_title).text.toString())
    }
}

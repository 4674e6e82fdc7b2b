/*
 * Tests the profile screen reached from the drawer when a user is stored. It covers the photo and
 * name, updating the name on the server, logout, and a refused update. openProfile writes the
 * stored user through Prefs, launches main, checks that Profile is offered, and builds
 * ProfileActivity from the intent main started for result. update types a name, submits and waits
 * until the form returns. The tests then read the toast and Prefs to see whether the stored name
 * followed the server.
 */
package com.privira.dramakoreasubtitleindonesia

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.privira.dramakoreasubtitleindonesia.Activity.MainActivity
import com.privira.dramakoreasubtitleindonesia.Activity.ProfileActivity
import com.privira.dramakoreasubtitleindonesia.Helper.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTest() {
    private val prefs = Prefs(RuntimeEnvironment.getApplication())
    private lateinit var main: MainActivity
    private lateinit var profile: ProfileActivity

    /** Signed in as the login screen stores it, the drawer's "Profile" opens the profile screen. */
    private fun openProfile(token: String) {
        // The token decides the server's answer: demo-token lets the update through, stale-token
        // is refused.
        prefs.token = token
        prefs.email = "demo@example.com"
        prefs.displayName = "Demo User"
        prefs.photoUrl = photo
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = main.findViewById<NavigationView>(R.id.nav_view)!!.menu
        assertTrue(menu.findItem(R.id.nav_profile).isVisible)
        menu.performIdentifierAction(R.id.nav_profile, 0)
        profile = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
    }

    /** A 7x5 picture, so the shown photo can be told from the placeholder. */
    private val photo = File.createTempFile("photo", ".png").also {
        // The file is written when the test class is constructed, before any openProfile call
        // reads photo.
        ImageIO.write(BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toURI().toString()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)!!.text.toString()

    private fun update(name: String) {
        profile.findViewById<TextView>(R.id.edName)!!.setText(name)
        profile.findViewById<View>(R.id.btnUpdate)!!.performClick()
        // lyLogin shows again when the save request ends, on success or refusal alike.
        waitFor("user/save") { profile.findViewById<View>(R.id.lyLogin)!!.visibility == View.VISIBLE }
    }

    @Test
    fun updateThenLogout() {
        openProfile("demo-token")
        assertEquals("Demo User", text(profile, R.id.edName))
        val image = profile.findViewById<ImageView>(R.id.imageView)!!
        // Width 7 means the stored photo replaced any placeholder.
        waitFor("photo") { (image.drawable as? BitmapDrawable)?.bitmap?.width == 7 }

        update("Demo Baru")
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast())
        // A successful update also changes the stored name.
        assertEquals("Demo Baru", prefs.displayName)

        profile.findViewById<View>(R.id.btnLogout)!!.performClick()
        assertTrue(profile.isFinishing)
        // Logout stores empty strings, not null, for name, email and token.
        assertEquals(listOf("", "", ""), listOf(prefs.displayName, prefs.email, prefs.token))
        // Main's header updates on the returned result even for RESULT_CANCELED.
        shadowOf(main).receiveResult(profile.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Please Sign In", text(main, R.id.nav_header_title))
        assertEquals("", text(main, R.id.nav_header_subtitle))
    }

    @Test
    fun unknownTokenKeepsTheStoredName() {
        openProfile("stale-token")
        update("Nama Lain")
        // A token the server does not know is refused with this message.
        assertEquals("Unknown token, please sign in again", ShadowToast.getTextOfLatestToast())
        assertEquals("Demo User", prefs.displayName)
        // The loading overlay is hidden again after the refusal.
        assertEquals(View.GONE, profile.findViewById<View>(R.id.lyLoading)!!.visibility)
    }
}

/*
 * Checks what a start of the main screen shows and how the privacy consent dialog steers ad
 * requests. launchMain, which other tests also use, builds MainActivity. It returns only a dialog
 * shown during that start that holds an accept button, so earlier and unrelated dialogs are
 * ignored. Values written through Prefs before a launch decide the drawer header, the menu and
 * whether consent is asked. npa() reads the personalisation extra from the app's ad request
 * builder.
 */
package com.privira.dramakoreasubtitleindonesia

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.privira.dramakoreasubtitleindonesia.Activity.MainActivity
import com.privira.dramakoreasubtitleindonesia.Helper.Prefs
import com.privira.dramakoreasubtitleindonesia.Helper.adRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Starts MainActivity as the launcher does; returns it and the consent dialog this start showed, if any. */
fun launchMain(): Pair<MainActivity, Dialog?> {
    // Counting dialogs first lets drop skip those from earlier launches in the same test.
    val before = ShadowDialog.getShownDialogs().size
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Null when this start showed no consent dialog, as after consent was accepted.
    return main to ShadowDialog.getShownDialogs().drop(before).firstOrNull { it.findViewById<View>(R.id.bt_accept) != null }
}

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {
    /**
     * Written before launchMain so the launched screen finds the values.
     */
    private val prefs = Prefs(RuntimeEnvironment.getApplication())

    /** What the app's ad requests ask of personalisation: "1" for non-personalised ads. */
    private fun npa() = adRequest(RuntimeEnvironment.getApplication()).getNetworkExtrasBundle(AdMobAdapter::class.java)?.getString("npa")

    private fun nav(main: MainActivity) = main.findViewById<NavigationView>(R.id.nav_view)!!
    /**
     * Reads a text view from the drawer header, which is header view 0.
     */
    private fun text(main: MainActivity, id: Int) = nav(main).getHeaderView(0).findViewById<TextView>(id)!!.text.toString()

    @Test
    fun launchShowsDrawerHeaderSignedOut() {
        val (main, gdpr) = launchMain()
        assertEquals("Home", main.findViewById<Toolbar>(R.id.toolbar)!!.title.toString())
        val menu = nav(main).menu
        // Only visible items, in menu order, so the list checks both which items show and their
        // order.
        val shown = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() }
        // Signed out, Sign in shows and no Profile entry is listed.
        assertEquals(listOf("Home", "Favorite", "Film", "Drakor", "Drachin", "Variety Show", "TV Online", "Request", "Privacy", "Sign in"), shown)
        assertEquals("Please Sign In", text(main, R.id.nav_header_title))
        assertEquals("", text(main, R.id.nav_header_subtitle))
        assertTrue(gdpr!!.isShowing)
        val ad = main.findViewById<AdView>(R.id.adView)!!
        assertEquals(main.getString(R.string.banner_ad_unit_id), ad.adUnitId)
        // The banner has started a request under the unit id taken from resources.
        assertTrue(ad.isLoading)
        // Firebase queues the topic subscription in its own preferences until it can reach its service.
        val firebase = main.getSharedPreferences("com.google.android.gms.appid", 0)
        // Only the queued entry is checked, so this passes without any network.
        waitFor("AllDevices subscription") { firebase.getString("topic_operation_queue", "")!!.contains("S!AllDevices") }
    }

    @Test
    fun consentShowsOnEveryLaunchUntilAcceptedAndAdRequestsFollowIt() {
        // Declining stores gdpr false and makes ad requests ask for non-personalised ads.
        launchMain().second!!.findViewById<Button>(R.id.bt_decline)!!.performClick()
        assertFalse(prefs.gdpr)
        assertEquals("1", npa())
        // Declined consent is asked again on the next start.
        val again = launchMain().second!!
        assertTrue(again.isShowing)
        again.findViewById<Button>(R.id.bt_accept)!!.performClick()
        assertFalse(again.isShowing)
        assertTrue(prefs.gdpr)
        // After accepting, the npa extra is absent, so the requests do not ask for
        // non-personalised ads.
        assertNull(npa())
        // Once accepted, a launch shows no consent dialog.
        assertNull(launchMain().second)
    }

    @Test
    fun headerShowsStoredUser() {
        val photo = File.createTempFile("photo", ".png").apply { deleteOnExit() }
        // A 7-pixel-wide image, so its width tells the loaded photo apart from any placeholder.
        photo.outputStream().use { Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        prefs.token = "demo-token"
        prefs.displayName = "Demo User"
        prefs.email = "demo@example.com"
        // A file Uri, so the photo loads without the network.
        prefs.photoUrl = Uri.fromFile(photo).toString()
        val (main, _) = launchMain()
        assertEquals("Demo User", text(main, R.id.nav_header_title))
        assertEquals("demo@example.com", text(main, R.id.nav_header_subtitle))
        // With a token stored, Profile shows and Sign in is hidden.
        assertTrue(nav(main).menu.findItem(R.id.nav_profile).isVisible)
        assertFalse(nav(main).menu.findItem(R.id.nav_signin).isVisible)
        val image = nav(main).getHeaderView(0).findViewById<ImageView>(R.id.nav_image_view)!!
        // Picasso batches its results on a delay, so the clock has to move on.
        waitFor("photo") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); (image.drawable as? BitmapDrawable)?.bitmap?.width == 7 }
    }
}

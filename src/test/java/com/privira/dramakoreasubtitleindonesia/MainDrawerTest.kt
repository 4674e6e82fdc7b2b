/*
 * Covers drawer entries that leave the list screens, and the main screen's back behaviour.
 * drawer() triggers a menu item and idles the main looper, so navigation and started activities
 * are in place before the test reads them. The tests start through launchMain, set consent through
 * Prefs, and read started intents and shown dialogs from Robolectric's shadows.
 */
package com.privira.dramakoreasubtitleindonesia

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.privira.dramakoreasubtitleindonesia.Activity.CommentActivity
import com.privira.dramakoreasubtitleindonesia.Activity.MainActivity
import com.privira.dramakoreasubtitleindonesia.Helper.Prefs
import com.privira.dramakoreasubtitleindonesia.Model.PostModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainDrawerTest : AppTest() {
    private val prefs = Prefs(RuntimeEnvironment.getApplication())

    private fun drawer(main: MainActivity, id: Int) {
        main.findViewById<NavigationView>(R.id.nav_view)!!.menu.performIdentifierAction(id, 0)
        // Runs any work the click queued on the main looper before the test looks.
        shadowOf(main.mainLooper).idle()
    }

    @Test
    fun requestOpensTheFilmRequestComments() {
        val main = launchMain().first
        drawer(main, R.id.nav_request)
        val intent = shadowOf(main).nextStartedActivity
        // Request passes a PostModel with post id 0 to the comment screen.
        assertEquals(0, (intent.getSerializableExtra("postModel") as PostModel).post_id)
        val a = Robolectric.buildActivity(CommentActivity::class.java, intent).setup().get()
        assertEquals("Request Film", a.title.toString())
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Waits for at least one comment row from the request for post 0.
        waitFor("comment/post/0") { a.groupAdapter.itemCount > 0 }
        Steps.layout(rv)
        // Only rows with a txtCommentContent view count, so other row types are skipped.
        val shown = (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.txtCommentContent) }
            .map { it.text.toString() }
        // post 0's requests, newest first
        assertEquals(listOf("Ada film horor baru?", "Upload Silent Orbit HD.", "Request film Glass Road 2."), shown)
    }

    @Test
    fun backOnHomeAsksBeforeExit() {
        val main = launchMain().first
        val nav = NavHostFragment.findNavController(main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!)
        drawer(main, R.id.nav_film)
        // Dialogs shown so far; going back from Film must not add one.
        val shown = ShadowDialog.getShownDialogs().size
        main.onBackPressed()
        shadowOf(main.mainLooper).idle()
        // Back from another destination returns to home without asking.
        assertEquals(R.id.nav_home, nav.currentDestination?.id)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)

        main.onBackPressed()
        // On home, back shows the exit dialog instead of leaving.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<Button>(R.id.btnShareApp)!!.performClick()
        val share = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val send = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // Share is wrapped in a chooser, and the shared text ends with the app's store id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=" + main.packageName))
        dialog.findViewById<Button>(R.id.btnRateApp)!!.performClick()
        assertEquals(Uri.parse("market://details?id=" + main.packageName), shadowOf(main).nextStartedActivity.data)
        dialog.findViewById<Button>(R.id.btnNextApp)!!.performClick()
        assertEquals(main.getString(R.string.next_app_url), shadowOf(main).nextStartedActivity.dataString)
        // Share, rate and next app leave the dialog open.
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.btnCancel)!!.performClick()
        assertFalse(dialog.isShowing)
        // Cancel closes the dialog without finishing the activity.
        assertFalse(main.isFinishing)

        main.onBackPressed()
        val again = ShadowDialog.getLatestDialog()
        // Each back on home shows a new dialog instance.
        assertNotSame(dialog, again)
        again.findViewById<Button>(R.id.btnExit)!!.performClick()
        assertFalse(again.isShowing)
        // Exit closes the dialog and finishes the activity.
        assertTrue(main.isFinishing)
    }

    @Test
    fun privacyAsksForConsentAgain() {
        // With consent already given, no dialog shows at launch.
        prefs.gdpr = true
        val (main, atLaunch) = launchMain()
        assertNull(atLaunch)
        // Privacy shows the consent dialog even after consent was accepted.
        drawer(main, R.id.nav_privacy)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.bt_decline)!!.performClick()
        assertFalse(prefs.gdpr)
        // Declining here clears consent, so the next start asks again.
        assertTrue(launchMain().second!!.isShowing)
    }
}

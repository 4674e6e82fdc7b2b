/*
 * Drives the comment screen end to end under Robolectric against the test API server. openComments
 * goes home, opens the first post, taps the comment button, and builds CommentActivity from the
 * intent that tap started. rows flattens the adapter into strings, so a whole list compares in one
 * assert. send posts through the floating button's dialog and waits until the dialog closes. The
 * first test signs in through Prefs and checks the list, the dialog header, a saved comment and
 * its persistence. The second test checks that missing, rejected and blank attempts change
 * nothing.
 */
package com.privira.dramakoreasubtitleindonesia

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.privira.dramakoreasubtitleindonesia.Activity.CommentActivity
import com.privira.dramakoreasubtitleindonesia.Helper.Prefs
import com.privira.dramakoreasubtitleindonesia.Holder.AdsViewHolder
import com.privira.dramakoreasubtitleindonesia.Holder.CommentViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CommentTest : AppTest() {
    /**
     * Writes the application's own preferences, which the comment screen reads, so setting fields
     * here signs the user in for the screen.
     */
    private val prefs = Prefs(RuntimeEnvironment.getApplication())

    /** Home -> first post (25) -> "Komentar" -> the comment screen with its first page loaded. */
    private fun openComments(): CommentActivity {
        val detail = Steps.homePost(this, Steps.main(), 0)
        detail.findViewById<Button>(R.id.btnComment)!!.performClick()
        val comments = Robolectric.buildActivity(CommentActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        waitFor("comments") { comments.groupAdapter.itemCount > 0 }
        return comments
    }

    /**
     * Each item becomes "name: text" for a comment, "ad" for an ad row, or "loading" for any other
     * kind of item.
     */
    private fun rows(a: CommentActivity) = (0 until a.groupAdapter.itemCount).map {
        when (val item = a.groupAdapter.getItem(it)) {
            is CommentViewHolder -> "${item.commentModel?.user_nicename}: ${item.commentModel?.comment_content}"
            is AdsViewHolder -> "ad"
            else -> "loading"
        }
    }

    /** Types into the FAB's dialog, presses Send, waits for the answer. */
    private fun send(a: CommentActivity, text: String): EditText {
        a.findViewById<View>(R.id.fabComment)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val edit = dialog.findViewById<EditText>(R.id.edComment)!!
        edit.setText(text)
        dialog.findViewById<Button>(R.id.btnComment)!!.performClick()
        // The screen closes the dialog on each outcome these tests reach (saved, refused or
        // empty), so send returns only after that outcome.
        waitFor("comment/save") { !dialog.isShowing }
        // The field is returned so callers can check whether the typed text was cleared or kept.
        return edit
    }

    @Test
    fun signedInUserCommentsOnAPost() {
        // Token, name, email and photo together make the signed-in state that the dialog and the
        // save call use.
        prefs.token = "demo-token"
        prefs.displayName = "Demo User"
        prefs.email = "demo@example.com"
        // a 7x5 picture, so the shown photo can be told from the placeholder
        prefs.photoUrl = File.createTempFile("photo", ".png").also {
            ImageIO.write(BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", it)
        }.toURI().toString()
        val a = openComments()
        // comment/post/25 newest first, an ad row after the second comment
        assertEquals(listOf("Rina: Ending-nya keren.", "Budi: Subtitle pas.", "ad", "Rina: Seru banget!"), rows(a))

        a.findViewById<View>(R.id.fabComment)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog header shows the stored display name.
        assertEquals("Demo User", dialog.findViewById<TextView>(R.id.tvName)!!.text.toString())
        val photo = dialog.findViewById<ImageView>(R.id.imgProfile)!!
        waitFor("photo") { // the clock moves, so the dialog is laid out and Picasso fits the photo
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            (photo.drawable as? BitmapDrawable)?.let { shadowOf(it.bitmap).createdFromBitmap?.width } == 7
        }
        // A saved comment goes to the top of the list without a reload, a toast confirms it, and
        // the input is emptied.
        val edit = send(a, "Kapan season 2?")
        assertEquals("Comment saved", ShadowToast.getTextOfLatestToast())
        assertEquals("Demo User: Kapan season 2?", rows(a)[0])
        assertEquals("", edit.text.toString())

        // the server kept it: the screen opened again lists it first
        assertEquals("Demo User: Kapan season 2?", rows(openComments())[0])
    }

    @Test
    fun refusedCommentsKeepTheText() {
        // No token is stored in this test, so the first tap shows the sign-in toast instead of the
        // dialog.
        val a = openComments()
        val before = rows(a)
        a.findViewById<View>(R.id.fabComment)!!.performClick()
        assertEquals("Please sign in to comment", ShadowToast.getTextOfLatestToast())
        assertEquals(false, a.dialogComment!!.isShowing)

        // The server rejects this token: the dialog opens, the send fails with the same sign-in
        // toast, and the typed text stays for a retry.
        prefs.token = "stale-token"
        // Cleared so the toast check that follows cannot pass on the earlier toast.
        ShadowToast.reset()
        val edit = send(a, "Halo")
        assertEquals("Please sign in to comment", ShadowToast.getTextOfLatestToast())
        assertEquals("Halo", edit.text.toString())

        prefs.token = "demo-token"
        // Text of only spaces is refused with its own toast and left in the field. The final check
        // shows that none of the three attempts added a row.
        assertEquals("   ", send(a, "   ").text.toString())
        assertEquals("Comment is empty", ShadowToast.getTextOfLatestToast())
        assertEquals(before, rows(a))
    }
}

/*
 * Checks the favourites flow end to end under Robolectric. Two home posts are saved from their
 * detail screens. The Favorite page lists them newest first with an ad row, the older one is
 * opened and deleted, and a refresh leaves only the newer one. Each save is checked in three
 * places: the Save/Delete buttons, the Room row read through the DAO, and the favorite count from
 * the post's detail request. shownStored is the shared check that exactly one of the two buttons
 * shows.
 */
package com.privira.dramakoreasubtitleindonesia

import android.view.View
import android.widget.Button
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.privira.dramakoreasubtitleindonesia.Activity.DetailPostActivity
import com.privira.dramakoreasubtitleindonesia.Fragment.FavoriteFragment
import com.privira.dramakoreasubtitleindonesia.Holder.AdsViewHolder
import com.privira.dramakoreasubtitleindonesia.Holder.PostViewHolder
import com.privira.dramakoreasubtitleindonesia.Room.AppDatabase
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FavoriteTest : AppTest() {

    /** Which of Save / Delete shows: true when Delete does. */
    private fun shownStored(d: DetailPostActivity): Boolean {
        val delete = d.findViewById<View>(R.id.btnFavoriteDelete)!!.visibility == View.VISIBLE
        // Fails unless the two buttons exclude each other, so a screen showing both or neither is
        // caught here instead of being read as one state.
        assertEquals(!delete, d.findViewById<View>(R.id.btnFavoriteSave)!!.visibility == View.VISIBLE)
        return delete
    }

    @Test
    fun saveListsNewestFirstOpensDeletesAndRefreshes() {
        val main = Steps.main()
        val dao = AppDatabase.getDb(main).getDao()
        // Posts 0 and 1 of the home list are saved in that order, so saved[1] is the newer
        // favourite.
        val saved = (0..1).map { i ->
            val d = Steps.homePost(this, main, i)
            val post = Steps.post(d)
            // The favorite count before saving; the wait below expects exactly one more, which
            // shows that the save also reached the server.
            val count = Steps.detail(server, post.post_id).detail!!.favorite!!
            assertTrue(!shownStored(d))
            d.findViewById<Button>(R.id.btnFavoriteSave)!!.performClick()
            assertTrue(shownStored(d))
            assertEquals(post.post_title + " saved to favorite", ShadowToast.getTextOfLatestToast())
            assertEquals(post.post_title, dao.getFavorite(post.post_id)!!.post_title)
            waitFor("favorite/save") { Steps.detail(server, post.post_id).detail!!.favorite == count + 1 }
            // Returns to the main screen so the next round starts from there.
            d.onBackPressed()
            post
        }

        val fav = Steps.page(main, R.id.nav_favorite) as FavoriteFragment
        // Non-post rows map to null, so an ad row shows up in this list as null.
        val listed = { (0 until fav.groupAdapter.itemCount).map { (fav.groupAdapter.getItem(it) as? PostViewHolder)?.postModel?.post_id } }
        // newest first, an ad row after the second post
        assertEquals(saved.reversed().map { it.post_id } + null, listed())
        assertTrue(fav.groupAdapter.getItem(2) is AdsViewHolder)

        // The older one opens as stored, with the comment count of its detail; Delete removes it.
        val post = saved[0]
        // Row 1 is the older favourite, saved[0], because the newest sits at row 0.
        val d = Steps.openPost(this, main, fav.recyclerView!!, 1)
        assertEquals("Komentar (${Steps.detail(server, post.post_id).detail!!.comment})",
                d.findViewById<Button>(R.id.btnComment)!!.text.toString())
        assertTrue(shownStored(d))
        d.findViewById<Button>(R.id.btnFavoriteDelete)!!.performClick()
        assertTrue(!shownStored(d))
        assertNull(dao.getFavorite(post.post_id))
        d.onBackPressed()

        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(fav.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() // pull to refresh
        // One post is left, and no ad row follows a single post, so the list is just its id.
        assertEquals(listOf(saved[1].post_id), listed())
    }
}

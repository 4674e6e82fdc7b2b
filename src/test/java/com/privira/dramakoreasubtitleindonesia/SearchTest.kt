/*
 * Drives search from start to finish. It opens SearchActivity from the main toolbar, submits a
 * query and follows its paging to the last short page. It then submits a second query that must
 * replace the list, and opens a result's detail. Expected rows come from posts() for the API paths
 * the screen should request.
 */
package com.privira.dramakoreasubtitleindonesia

import android.os.Looper
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.privira.dramakoreasubtitleindonesia.Activity.DetailPostActivity
import com.privira.dramakoreasubtitleindonesia.Activity.MainActivity
import com.privira.dramakoreasubtitleindonesia.Activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest : FeedTest() {
    @Test
    fun searchListsResultsStartsOverOnNewQueryAndOpensDetail() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling the main looper runs the work the activity posted during setup before the toolbar
        // menu is used.
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.action_search, 0)
        // The activity is built from the intent that MainActivity actually started, so it gets the
        // same extras the app passes.
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val query = search.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.action_search).actionView as SearchView
        val rv = search.findViewById<RecyclerView>(R.id.recyclerView)!!
        query.setQuery("e", true)
        val (e1, e2) = listOf(1, 2).map { posts("post/home?search=e&page=$it") }
        // Checks that page 1 is full, 20 being ApiServer's PAGE size.
        assertEquals(20, e1.size)
        waitFor("results for e") { rows(search.groupAdapter) == withAds(e1) }
        // Scrolling to the end loads the query's next page; after that short page it asks for no more.
        scrollTo(rv, withAds(e1).size - 1)
        waitFor("page 2 for e") { rows(search.groupAdapter) == withAds(e1 + e2) }
        scrollTo(rv, withAds(e1 + e2).size - 1)
        // Appending isLoading to both sides checks in one assertion that no third page was added
        // and that no load is pending.
        assertEquals(withAds(e1 + e2) + false, rows(search.groupAdapter) + search.isLoading)
        // A new query starts again at page 1, with ads counted from its first post.
        query.setQuery("night", true)
        val night = posts("post/home?search=night&page=1")
        waitFor("results for night") { rows(search.groupAdapter) == withAds(night) }
        // Scrolling back to the top lays out the row at position 1, so it has a view holder to
        // click.
        scrollTo(rv, 0)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = Robolectric.buildActivity(DetailPostActivity::class.java, shadowOf(search).nextStartedActivity).setup().get()
        // The detail title is the post's title followed by its year in parentheses, for the post
        // at row 1.
        assertEquals("${night[1].post_title} (${night[1].post_years})", detail.title.toString())
    }
}

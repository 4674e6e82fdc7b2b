/*
 * Drives the home feed under Robolectric against the local HTTP server and compares what the list
 * shows with what the server answers. FeedTest turns an adapter into a list of strings (post ids,
 * "ad", "loading"). It builds the expected list with withAds from posts fetched over HTTP, so each
 * check compares two plain lists. Scrolling is scrollToPosition followed by an explicit measure
 * and layout at 1080x1000, which makes the position take effect. The tests cover paging with ads,
 * a short last page, pull to refresh, retry after a failed first load, failed load-more, leaving
 * mid-load, and the drawer categories.
 */
package com.privira.dramakoreasubtitleindonesia

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.privira.dramakoreasubtitleindonesia.Activity.MainActivity
import com.privira.dramakoreasubtitleindonesia.Fragment.HomeFragment
import com.privira.dramakoreasubtitleindonesia.Holder.AdsViewHolder
import com.privira.dramakoreasubtitleindonesia.Holder.LoadingViewHolder
import com.privira.dramakoreasubtitleindonesia.Holder.PostViewHolder
import com.privira.dramakoreasubtitleindonesia.Model.PostModel
import com.privira.dramakoreasubtitleindonesia.Model.PostResponse
import com.privira.dramakoreasubtitleindonesia.Retrofit.ApiClient
import com.privira.dramakoreasubtitleindonesia.stubs.ApiServer
import com.google.android.material.navigation.NavigationView
import com.xwray.groupie.GroupAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Reads feeds as the app's lists show them: rows of post ids, "ad" and "loading". */
abstract class FeedTest : AppTest() {
    /** The posts the stand-in answers for [path] (read by HTTP, as the app would). */
    fun posts(path: String): List<PostModel> =
        Gson().fromJson(Steps.api(server, "GET", path), PostResponse::class.java).data!!

    /** The rows [posts] should show: an ad after the 2nd post and then after every 10th. */
    fun withAds(posts: List<PostModel>) = posts.flatMapIndexed { i, p -> listOf("${p.post_id}") + if (i % 10 == 1) listOf("ad") else listOf() }

    /**
     * Any other row type becomes "?", so an unexpected row makes the comparison with an expected
     * list fail instead of being skipped.
     */
    fun rows(a: GroupAdapter<*>) = (0 until a.itemCount).map {
        when (val item = a.getItem(it)) {
            is PostViewHolder -> "${item.postModel!!.post_id}"
            is AdsViewHolder -> "ad"
            is LoadingViewHolder -> "loading"
            else -> "?"
        }
    }

    /** Lays [v] out as on a 1080x1000 screen. */
    fun lay(v: View) {
        // EXACTLY specs fix the size whatever the layout params say, so the same number of rows is
        // in view on every run.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 1000)
    }

    /** Scrolls [rv] so row [pos] is the last one in view (or the first, for rows above). */
    fun scrollTo(rv: RecyclerView, pos: Int) {
        // scrollToPosition only records the target; the layout pass in lay applies it and binds
        // the rows now in view.
        rv.scrollToPosition(pos)
        lay(rv)
    }
}

@RunWith(RobolectricTestRunner::class)
class HomeFeedTest : FeedTest() {
    /**
     * The primary navigation fragment is the current destination; the cast fails if that is not
     * the home fragment.
     */
    private fun home(main: MainActivity) =
        main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as HomeFragment

    @Test
    fun homePagesWithAdsStopsAfterShortPageAndRefreshes() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val f = home(main)
        val rv = f.recyclerView!!
        val (p1, p2) = listOf(1, 2).map { posts("post/home?page=$it") }
        // withAds counts posts, not rows: 13 posts get ads after indexes 1 and 11, giving 15 rows.
        val page1 = withAds(p1)
        waitFor("page 1") { rows(f.groupAdapter) == page1 }
        scrollTo(rv, 0)
        assertEquals(p1[0].title, rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.txtTitle)!!.text.toString())
        // Within 5 rows of the end a loading row is added and page 2 follows, ads counted across pages.
        scrollTo(rv, page1.size - 6)
        // With the last visible row six from the end nothing is added; one row further, five from
        // the end, a loading row appears. For example, with 12 rows, showing row 6 keeps 12 rows
        // and showing row 7 gives 13.
        assertEquals(page1, rows(f.groupAdapter))
        scrollTo(rv, page1.size - 5)
        assertEquals(page1 + "loading", rows(f.groupAdapter))
        // Over the joined list the ad indexes run across both pages: if page 1 has 10 posts, the
        // next ad follows index 11, the 2nd post of page 2.
        val both = withAds(p1 + p2)
        waitFor("page 2") { rows(f.groupAdapter) == both }
        // Page 2 was short: scrolling to the end asks for nothing more.
        scrollTo(rv, both.size - 1)
        // Appending isLoading to the rows checks in one comparison that no loading row was added
        // and no request is pending.
        assertEquals(both + listOf(false), rows(f.groupAdapter) + f.isLoading)
        // Pulling the list down starts again at page 1.
        scrollTo(rv, 0)
        val swipe = f.swipeRefresh!!
        // Laid out first so the touch events below land inside its bounds.
        lay(swipe)
        var y = 100f
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500f, y, 0))
        // Drags from y 100 to 900 in 50-pixel steps, 16 moves, long enough that isRefreshing is
        // set on release, as asserted below.
        while (y < 900f) { y += 50f; swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 500f, y, 0)) }
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500f, y, 0))
        assertEquals(true, swipe.isRefreshing)
        // Robolectric never ends the spinner's view animation, whose end calls onRefresh: end it as a drawn frame does.
        val spinner = (0 until swipe.childCount).map { swipe.getChildAt(it) }.first { it !== rv }
        // onAnimationEnd is protected in View, so it is called through reflection.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
        // The refresh replaces both pages with page 1 alone and then stops the spinner.
        waitFor("refresh") { rows(f.groupAdapter) == page1 && !swipe.isRefreshing }
    }

    @Test
    fun homeShowsRetryWhenServerIsDownAndRetryLoads() {
        // Keeps the port so the server started later answers at the address the app already uses.
        val port = server.port
        server.stop()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val f = home(main)
        waitFor("failure") { f.btnCobaLagi!!.visibility == View.VISIBLE }
        assertEquals("Failed to load, cek your internet connection", ShadowToast.getTextOfLatestToast())
        // Nothing is listed after the failure, not even a loading row.
        assertEquals(0, f.groupAdapter.itemCount)
        server = ApiServer.start(port)
        // Retry loads page 1 again, now from the restarted server, and the button hides once the
        // rows arrive.
        f.btnCobaLagi!!.performClick()
        val page1 = withAds(posts("post/home?page=1"))
        waitFor("retry") { rows(f.groupAdapter) == page1 }
        assertEquals(View.GONE, f.btnCobaLagi!!.visibility)
    }

    @Test
    fun failedLoadMoreDropsItsLoadingRowAndAsksForTheSamePageAgain() {
        val f = home(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        val rv = f.recyclerView!!
        val (p1, p2) = listOf(1, 2).map { posts("post/home?page=$it") }
        val page1 = withAds(p1)
        waitFor("page 1") { rows(f.groupAdapter) == page1 }
        // An error answer (a wrong address answers 404), then no server at all.
        val api = System.getProperty("api_url")
        System.setProperty("api_url", api + "gone/")
        // retrofitMember is cleared after each change to api_url; the test expects the next
        // request to use the changed address.
        ApiClient.retrofitMember = null
        // Five rows from the end starts a load-more, which gets the error answer instead of page
        // 2.
        scrollTo(rv, page1.size - 5)
        waitFor("error answer") { !f.isLoading }
        // The loading row is gone again and no posts were added.
        assertEquals(page1, rows(f.groupAdapter))
        System.setProperty("api_url", api)
        ApiClient.retrofitMember = null
        val port = server.port
        server.stop()
        // Each attempt scrolls one row further, so the position really changes.
        scrollTo(rv, page1.size - 4)
        waitFor("failure") { !f.isLoading }
        assertEquals(page1, rows(f.groupAdapter))
        server = ApiServer.start(port)
        scrollTo(rv, page1.size - 3)
        // Page 2 follows page 1 exactly once, so neither failure skipped or repeated a page.
        waitFor("page 2") { rows(f.groupAdapter) == withAds(p1 + p2) }
    }

    @Test
    fun leavingBeforeAFailedLoadAnswers() {
        lateinit var f: HomeFragment
        // f keeps the fragment from this launch so the wait below can still read it.
        leaveBeforeAnswer { Robolectric.buildActivity(MainActivity::class.java).setup().also { f = home(it.get()) } }
        // Passes when the late failure still clears isLoading.
        waitFor("failure") { !f.isLoading }
    }

    @Test
    fun drawerCategoriesListTheirPosts() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = main.findViewById<NavigationView>(R.id.nav_view)!!.menu
        // Each drawer entry is paired with the category name used in its request path.
        for ((id, category) in listOf(R.id.nav_film to "film", R.id.nav_drakor to "drakor", R.id.nav_drachin to "drachin", R.id.nav_variety_show to "variety_show")) {
            menu.performIdentifierAction(id, 0)
            val expected = withAds(posts("post/category/$category?page=1"))
            // home(main) is looked up on every poll because navigation may put a new fragment in
            // place; its category argument tells which one is shown.
            waitFor(category) { home(main).arguments?.getString("category") == category && rows(home(main).groupAdapter) == expected }
            // The action bar title follows the chosen menu item.
            assertEquals(menu.findItem(id).title.toString(), main.supportActionBar!!.title.toString())
        }
    }
}

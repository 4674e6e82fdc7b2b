/*
 * Exercises the TV channel screen. It covers the grid of channels, playing one in the detail
 * screen with its own grid, switching channels, pausing and resuming, full screen and back, and a
 * channel without a link. It also covers the failure and retry paths when the server does not
 * answer. Channels are read straight from the server's tvonline call, so expected titles and URLs
 * follow its data.
 */
package com.privira.dramakoreasubtitleindonesia

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.gson.Gson
import com.privira.dramakoreasubtitleindonesia.Activity.DetailTvOnlineActivity
import com.privira.dramakoreasubtitleindonesia.Activity.MainActivity
import com.privira.dramakoreasubtitleindonesia.Fragment.TvOnlineFragment
import com.privira.dramakoreasubtitleindonesia.Model.TvOnlineModel
import com.privira.dramakoreasubtitleindonesia.Model.TvOnlineResponse
import com.privira.dramakoreasubtitleindonesia.stubs.ApiServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TvOnlineTest : AppTest() {

    /**
     * Posts to tvonline and decodes the reply; a missing data list fails the test through the
     * non-null assertion.
     */
    private fun channels(): List<TvOnlineModel> =
            Gson().fromJson(Steps.api(server, "POST", "tvonline"), TvOnlineResponse::class.java).data!!

    /** The grid shows the channels' titles, 4 to a row. */
    private fun checkGrid(rv: RecyclerView, all: List<TvOnlineModel>) {
        assertEquals(4, (rv.layoutManager as GridLayoutManager).spanCount)
        // Titles must appear in the server's order, one row per channel.
        assertEquals(all.map { it.title }, all.indices.map { Steps.row(rv, it).findViewById<TextView>(R.id.txtTitle)!!.text.toString() })
    }

    @Test
    fun channelPlaysWithGridSwitchesFullScreenAndBackReleases() {
        val main = Steps.main()
        val tv = Steps.page(main, R.id.nav_tvonline) as TvOnlineFragment
        val all = channels()
        // Waits for the adapter to hold every channel before the grid is read.
        waitFor("channels") { tv.groupAdapter.itemCount == all.size }
        checkGrid(tv.recyclerView!!, all)

        val d = Steps.tap(main, tv.recyclerView!!, 1, DetailTvOnlineActivity::class.java)
        val first = d.player!!
        assertEquals(all[1].url, Steps.playing(d) { first })
        // The channel is prepared as an HLS source, which the player exposes through
        // getMediaSource.
        assertTrue(first.mediaSource is HlsMediaSource)
        val grid = d.findViewById<RecyclerView>(R.id.recyclerView)!!
        checkGrid(grid, all)

        // Tapping row 3 of the detail's own grid switches the channel within the same screen.
        Steps.row(grid, 3).performClick()
        // Leaving while the channel still buffers pauses it; coming back plays it.
        Steps.started.pause()
        assertFalse(d.player!!.playWhenReady)
        Steps.started.resume()
        assertEquals(all[3].url, Steps.playing(d) { d.player })
        // Switching channels must release the player of the first channel.
        assertTrue(first.isReleased)
        Steps.checkFullScreenAndBack(d) { d.player }

        val again = Steps.tap(main, tv.recyclerView!!, 0, DetailTvOnlineActivity::class.java)
        // A second visit from the main grid must also release its player when the back icon is
        // used.
        Steps.backIconReleases(again) { again.player }
    }

    @Test
    fun channelWithoutLinkKeepsTheScreen() {
        // A channel with a title but no url.
        val none = TvOnlineModel().apply { title = "Radio" }
        val all = arrayListOf(none, channels()[0])
        val d = Robolectric.buildActivity(DetailTvOnlineActivity::class.java,
                Intent().putExtra("tvOnlineModel", none).putExtra("tvOnlineModelArrayList", all)).setup().get()
        val grid = d.findViewById<RecyclerView>(R.id.recyclerView)!!
        Steps.row(grid, 1).performClick()
        assertEquals(all[1].url, Steps.playing(d) { d.player })
        Steps.row(grid, 0).performClick()
        // Tapping the channel without a link must not close the screen.
        assertFalse(d.isFinishing)
    }

    @Test
    fun leavingBeforeAFailedLoadAnswers() {
        lateinit var tv: TvOnlineFragment
        // lateinit is needed because the fragment is only assigned inside the lambda handed to
        // leaveBeforeAnswer.
        leaveBeforeAnswer { Robolectric.buildActivity(MainActivity::class.java).setup().also { tv = Steps.page(it.get(), R.id.nav_tvonline) as TvOnlineFragment } }
        // The progress bar must be hidden once the failed load answers.
        waitFor("failure") { tv.progressBar!!.visibility == View.GONE }
    }

    @Test
    fun retryShowsWhenNothingLoadsAndLoadsTheGrid() {
        // The port is kept so the restarted server listens where the first one did.
        val port = server.port
        // With the server stopped, the fragment's first load fails.
        server.stop()
        val tv = Steps.page(Steps.main(), R.id.nav_tvonline) as TvOnlineFragment
        val retry = tv.btnCobaLagi!!
        waitFor("retry") { retry.visibility == View.VISIBLE }
        assertEquals("Failed to load, cek your internet connection", ShadowToast.getTextOfLatestToast())

        // Restarts the server on the same port; the retry button must then load the channels.
        server = ApiServer.start(port)
        retry.performClick()
        val all = channels()
        waitFor("channels") { tv.groupAdapter.itemCount == all.size }
        // A successful retry hides the button again.
        assertEquals(View.GONE, retry.visibility)
        checkGrid(tv.recyclerView!!, all)
    }
}

/*
 * Holds shared Robolectric steps and the post detail tests. Steps reaches screens the way a user
 * does, through the main activity, drawer pages and taps on laid-out list rows. It keeps the
 * controller of the last started activity, so tests can turn the screen and end it. Expected data
 * is read straight from the test API over HTTP, so assertions compare the screen with the server's
 * own detail answer. playing reports what is on screen, either the WebView's page or the ready
 * player's uri. The tests cover a post's streams, downloads, full screen and back, then an episode
 * post's spinner.
 */
package com.privira.dramakoreasubtitleindonesia

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
import android.webkit.WebView
import android.widget.Button
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.privira.dramakoreasubtitleindonesia.Activity.DetailPostActivity
import com.privira.dramakoreasubtitleindonesia.Activity.MainActivity
import com.privira.dramakoreasubtitleindonesia.Fragment.HomeFragment
import com.privira.dramakoreasubtitleindonesia.Holder.PostViewHolder
import com.privira.dramakoreasubtitleindonesia.Model.DetailResponse
import com.privira.dramakoreasubtitleindonesia.Model.PostModel
import com.privira.dramakoreasubtitleindonesia.stubs.ApiServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL

/** Steps shared by DetailPostTest, FavoriteTest and TvOnlineTest. */
object Steps {
    fun main(): MainActivity = launchMain().first

    fun page(main: MainActivity, id: Int = 0): Fragment {
        // An id of 0 stays on the current page; any other id performs that drawer menu item as if
        // it were tapped. Idling the looper lets the navigation commit before the nav host's first
        // child fragment is read.
        if (id != 0) main.findViewById<NavigationView>(R.id.nav_view)!!.menu.performIdentifierAction(id, 0)
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]
    }

    fun layout(v: View) = v.run {
        // A fixed 1080x1920 layout. RecyclerView binds only rows that fit, so row finds a position
        // only after this pass, and only if that row lies within that height.
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    fun row(rv: RecyclerView, i: Int): View = rv.also { layout(it) }.findViewHolderForAdapterPosition(i)!!.itemView

    /** The controller of the activity that tap started last, as the host that turns the screen. */
    lateinit var started: ActivityController<out Activity>

    fun <T : Activity> tap(from: Activity, rv: RecyclerView, i: Int, cls: Class<T>): T {
        row(rv, i).performClick()
        // The tap only records the started intent. Building and setting up an activity from it
        // plays the real start, and started keeps that controller for later rotation and teardown.
        return Robolectric.buildActivity(cls, shadowOf(from).nextStartedActivity).setup().also { started = it }.get()
    }

    /** Reads the stand-in's state by HTTP, for assertions. */
    fun api(server: ApiServer, method: String, path: String): String {
        // Sends the user_api_key string resource as the api_key header. inputStream throws on an
        // error status, so a failed read fails the test.
        val c = URL("http://127.0.0.1:${server.port}/api/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("api_key", RuntimeEnvironment.getApplication().getString(R.string.user_api_key))
        return c.inputStream.bufferedReader().readText()
    }

    fun detail(server: ApiServer, id: Int?): DetailResponse =
            Gson().fromJson(api(server, "GET", "post/detail/$id"), DetailResponse::class.java)

    /**
     * The PostModel the detail screen was started with, read back from its intent extra.
     */
    fun post(d: Activity) = d.intent.getSerializableExtra("postModel") as PostModel

    fun openPost(t: AppTest, main: MainActivity, rv: RecyclerView, i: Int): DetailPostActivity {
        val d = tap(main, rv, i, DetailPostActivity::class.java)
        // The detail counts as loaded once its progress bar is gone.
        t.waitFor("detail") { d.findViewById<View>(R.id.progressBarDetail)!!.visibility == View.GONE }
        return d
    }

    fun homePost(t: AppTest, main: MainActivity, i: Int): DetailPostActivity {
        val home = page(main) as HomeFragment
        t.waitFor("home") { home.groupAdapter.itemCount > i }
        val d = openPost(t, main, home.recyclerView!!, i)
        // Confirms that the opened screen got the post of the tapped row and not the post at
        // another position.
        assertEquals((home.groupAdapter.getItem(i) as PostViewHolder).postModel!!.post_id, post(d).post_id)
        return d
    }

    /** What the screen plays: the shown WebView's page, else the shown, ready player's uri. */
    fun playing(a: Activity, player: () -> SimpleExoPlayer?): String? {
        // Idling first lets pending clicks and player callbacks run. The next assert requires
        // exactly one of the WebView and the player layout to show.
        shadowOf(Looper.getMainLooper()).idle()
        val web = a.findViewById<WebView>(R.id.webViewPlayer)
        val onWeb = web?.visibility == View.VISIBLE
        assertEquals(onWeb, a.findViewById<View>(R.id.player_layout)!!.visibility == View.GONE)
        if (onWeb) return shadowOf(web).lastLoadedUrl
        val p = player()!!
        // A uri is reported only when the player is ready and its progress bar is hidden, so a
        // stream that is still loading fails here.
        assertEquals(Player.STATE_READY, p.playbackState)
        assertEquals(View.GONE, a.findViewById<View>(R.id.progressBar)!!.visibility)
        return p.mediaSource.uri.toString()
    }

    /**
     * The text of each child in order; every child must be a Button or the cast fails.
     */
    fun texts(ly: View) = (ly as ViewGroup).run { (0 until childCount).map { (getChildAt(it) as Button).text.toString() } }

    /** Full screen on and off, the screen turning as asked without a new activity, then back releases the player and closes. */
    fun checkFullScreenAndBack(a: Activity, player: () -> SimpleExoPlayer?) {
        val play = a.findViewById<View>(R.id.play)!!
        val height = play.layoutParams.height
        // For each direction the icon is tapped and the rotation is replayed through
        // configurationChange. assertSame shows the activity handled the change itself instead of
        // being recreated. Full screen means the fullscreen flag, a landscape request and a
        // MATCH_PARENT player; leaving it restores the first height.
        for (full in listOf(true, false)) {
            a.findViewById<View>(R.id.img_full_scr)!!.performClick()
            started.configurationChange(Configuration(a.resources.configuration).apply {
                orientation = if (full) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT
            })
            assertSame(a, started.get())
            assertEquals(full, a.window.attributes.flags and FLAG_FULLSCREEN != 0)
            assertEquals(if (full) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                    a.requestedOrientation)
            assertEquals(if (full) ViewGroup.LayoutParams.MATCH_PARENT else height, play.layoutParams.height)
        }
        val p = player()!!
        // Back in portrait releases the player, clears the field and finishes the screen.
        a.onBackPressed()
        assertTrue(p.isReleased)
        assertNull(player())
        assertTrue(a.isFinishing)
    }

    /** The back icon closes the screen, and its player is released when the screen goes. */
    fun backIconReleases(a: Activity, player: () -> SimpleExoPlayer?) {
        val p = player()!!
        // The icon only finishes the screen. The release is checked after the controller takes it
        // through pause, stop and destroy.
        a.findViewById<View>(R.id.img_back)!!.performClick()
        assertTrue(a.isFinishing)
        started.pause().stop().destroy()
        assertTrue(p.isReleased)
    }
}

@RunWith(RobolectricTestRunner::class)
class DetailPostTest : AppTest() {

    @Test
    fun tappedPostShowsDetailStreamsDownloadsFullScreenAndBackReleases() {
        // Opens the first home post. r is the server's own detail for the same id and the source
        // of every expected value below.
        val d = Steps.homePost(this, Steps.main(), 0)
        val post = Steps.post(d)
        val r = Steps.detail(server, post.post_id)
        // The title reads "post_title (post_years)".
        assertEquals("${post.post_title} (${post.post_years})", d.title)
        assertEquals(post.post_content, shadowOf(d.findViewById<WebView>(R.id.webViewSinopsis)).lastLoadData.data)
        assertEquals("Komentar (${r.detail!!.comment})", d.findViewById<Button>(R.id.btnComment)!!.text.toString())

        val streams = r.streaming!!
        val buttons = d.findViewById<ViewGroup>(R.id.lyButtonPlayer)!!
        // There is one button per stream in server order, and the first stream plays as soon as
        // the screen opens.
        assertEquals(streams.map { it.title }, Steps.texts(buttons))
        assertEquals(streams[0].url, Steps.playing(d) { d.player })
        for ((i, s) in streams.withIndex()) {
            buttons.getChildAt(i).performClick()
            assertEquals(s.source, s.url, Steps.playing(d) { d.player })
            // embed, vimeo and gdproxy show the WebView. Every other source plays in the player,
            // which uses an HLS media source only for hls.
            val web = s.source in listOf("embed", "vimeo", "gdproxy")
            assertEquals(s.source, web, d.findViewById<View>(R.id.webViewPlayer)!!.visibility == View.VISIBLE)
            if (!web) assertEquals(s.source, s.source == "hls", d.player!!.mediaSource is HlsMediaSource)
        }
        // A web source after the paused player: leaving and coming back plays nothing behind the page.
        buttons.getChildAt(0).performClick()
        // Pausing and resuming through the host controller must not start playback. A null player
        // passes as well.
        Steps.started.pause().resume()
        assertNotEquals(true, d.player?.playWhenReady)
        // The last stream is selected again before the download and full-screen checks.
        buttons.getChildAt(streams.size - 1).performClick()

        val downloads = d.findViewById<ViewGroup>(R.id.lyButtonDownload)!!
        // Subtitle links show their bare title in green; any other link reads "Download (title)".
        // Each tap must send ACTION_VIEW with that link's url.
        assertEquals(r.download!!.map { if (it.source == "subtitle") it.title else "Download (${it.title})" }, Steps.texts(downloads))
        for ((i, l) in r.download!!.withIndex()) {
            val b = downloads.getChildAt(i) as Button
            assertEquals(l.source == "subtitle", b.currentTextColor == d.getColor(R.color.colorGreen))
            b.performClick()
            val sent = shadowOf(d).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to l.url, sent.action to sent.dataString)
        }
        Steps.checkFullScreenAndBack(d) { d.player }
    }

    @Test
    fun episodeSpinnerShowsTheEpisodesStreamsAndDownloads() {
        // Opens the second home post, which has episodes. The spinner's first entry is the prompt,
        // so episode i sits at position i + 1.
        val d = Steps.homePost(this, Steps.main(), 1)
        val post = Steps.post(d)
        val episodes = Steps.detail(server, post.post_id).episode!!
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.lyEpisode)!!.visibility)
        val spinner = d.findViewById<Spinner>(R.id.spinnerEpisode)!!
        assertEquals(listOf("Pilih Episode") + episodes.map { "Episode ${it.episode}" },
                (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        // A real selection on the laid-out screen (Robolectric's own passes no selected view).
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        // finally clears the property, so later tests in the same JVM get Robolectric's default
        // selection even when an assert fails.
        try {
            for ((i, e) in episodes.withIndex()) {
                spinner.setSelection(i + 1)
                // The window is laid out again after each selection, because the new buttons and
                // player state are read from the laid-out screen.
                Steps.layout(d.window.decorView)
                assertEquals(e.streaming!![0].url, Steps.playing(d) { d.player })
                assertEquals("${post.post_title} (${post.post_years}) Episode ${e.episode}", d.title)
                val titles = e.streaming!!.map { it.title } // buttons only when there are several
                assertEquals(if (titles.size > 1) titles else listOf(), Steps.texts(d.findViewById(R.id.lyButtonPlayer)!!))
                // Episode links go into lyButtonEpisode, with "Download " in front of every link
                // that is not a subtitle. For example, an episode 3 subtitle titled Indo reads
                // "Episode 3 (Indo)", and a video link titled 720p reads "Download Episode 3
                // (720p)".
                assertEquals(e.download!!.map { (if (it.source == "subtitle") "" else "Download ") + "Episode ${e.episode} (${it.title})" },
                        Steps.texts(d.findViewById(R.id.lyButtonEpisode)!!))
            }
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection")
        }
        // The episode screen is closed with the back icon, and the player must be released once
        // the activity is destroyed.
        Steps.backIconReleases(d) { d.player }
    }
}

/*
 * Shows the detail screen for one post. The post passed in the intent fills the header, synopsis,
 * comment button and local favorite state right away. A detail request then fills the stream,
 * download and episode sections. Stream entries go through selectMediaPlayer, which sends web-type
 * sources to a WebView and the rest to an ExoPlayer that is rebuilt on each selection; YouTube
 * links are resolved asynchronously before the player is prepared. The player field is shared by
 * the selection code and the lifecycle callbacks, which pause it, restart it on resume and release
 * it on destroy, on back or on a switch to the WebView.
 */
package com.privira.dramakoreasubtitleindonesia.Activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar

import at.huber.youtubeExtractor.VideoMeta
import at.huber.youtubeExtractor.YouTubeExtractor
import at.huber.youtubeExtractor.YtFile

import com.privira.dramakoreasubtitleindonesia.Helper.Prefs
import com.privira.dramakoreasubtitleindonesia.Helper.initAdmobNative
import com.privira.dramakoreasubtitleindonesia.Model.CommentModel
import com.privira.dramakoreasubtitleindonesia.Model.DetailResponse
import com.privira.dramakoreasubtitleindonesia.Model.DownloadModel
import com.privira.dramakoreasubtitleindonesia.Model.EpisodeModel
import com.privira.dramakoreasubtitleindonesia.Model.PostModel
import com.privira.dramakoreasubtitleindonesia.R
import com.privira.dramakoreasubtitleindonesia.Retrofit.ApiClient
import com.privira.dramakoreasubtitleindonesia.Retrofit.ApiService
import com.privira.dramakoreasubtitleindonesia.Room.AppDatabase
import com.privira.dramakoreasubtitleindonesia.Room.table.TableFavorite
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_detail_post.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Activity for one post; picking an episode rebuilds the player and the episode download buttons
 * from that episode's data.
 */
class DetailPostActivity : AppCompatActivity() {

    /**
     * Room database opened in onCreate; used for the favorite lookup, insert and delete.
     */
    var database: AppDatabase? = null
    /**
     * Holds the token sent with the detail and favorite requests; it stays null until onCreate
     * runs.
     */
    var prefs: Prefs? = null
    /**
     * Base title (post title plus year when present), kept so episode selection can append
     * "Episode N" without stacking suffixes.
     */
    var post_title: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_post)
        database = AppDatabase.getDb(this)
        prefs = Prefs(this)
        // The launching intent must carry a serializable PostModel under "postModel"; the cast is
        // non-null, so a missing extra throws here.
        val postModel = intent.extras?.getSerializable("postModel") as PostModel

        // Local data from the passed model is shown first; the network call then fills the
        // sections that initComponent clears.
        initComponent(postModel)
        getJsonUrl(postModel.post_id)

        val adView = findViewById<FrameLayout>(R.id.ad_frame)
        initAdmobNative(adView, R.string.native_download_ad_unit_id)
    }

    /**
     * The one current ExoPlayer. Each initVideoPlayer call replaces it and releasePlayer sets it
     * to null, so the lifecycle methods null-check it.
     */
    var player: SimpleExoPlayer? = null
    /**
     * Last built media source. The YouTube callback also writes it, so it may hold an earlier
     * selection's source until extraction finishes.
     */
    var mediaSource: MediaSource? = null
    /**
     * True only while playWhenReady is set and the player reports STATE_READY; onPause reads it to
     * decide whether to pause.
     */
    var isPlaying = false
    /**
     * Fullscreen state, flipped only by the img_full_scr click handler.
     */
    var isFullScr = false
    /**
     * Player view height from the layout, saved so leaving fullscreen can restore it after
     * MATCH_PARENT has replaced it.
     */
    private var playerHeight: Int = 0

    fun initComponent(postModel: PostModel) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)

        post_title = postModel.post_title
        // Example: title "Title" with year "2019" becomes "Title (2019)"; a null or empty year
        // leaves the title unchanged.
        if (!postModel.post_years.isNullOrEmpty()) {
            post_title = post_title + " (" + postModel.post_years + ")"
        }
        title = post_title

        // The dynamic button containers are emptied and the episode section hidden, so nothing
        // shows until the detail response rebuilds them.
        findViewById<LinearLayout>(R.id.lyButtonPlayer).removeAllViews()
        findViewById<LinearLayout>(R.id.lyButtonDownload).removeAllViews()
        findViewById<LinearLayout>(R.id.lyButtonEpisode).removeAllViews()
        findViewById<LinearLayout>(R.id.lyEpisode).visibility = View.GONE

        // The loading spinner shows and the play image hides until getJsonUrl's callback reverses
        // both, on success or on failure.
        findViewById<ProgressBar>(R.id.progressBarDetail).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imageViewPlay).visibility = View.GONE

        Picasso.get().load(postModel.post_image).fit().into(findViewById<ImageView>(R.id.imageView))
        // The post's synopsis HTML is rendered directly in a WebView.
        findViewById<WebView>(R.id.webViewSinopsis).loadData(postModel.post_content, "text/html", "UTF-8")

        // Comment count from the passed model; it is replaced with the server's count once the
        // detail response arrives.
        findViewById<Button>(R.id.btnComment).text = "Komentar (" + postModel.comment + ")"
        findViewById<Button>(R.id.btnComment).setOnClickListener {
            val intent = Intent(this@DetailPostActivity, CommentActivity::class.java)
            val b = Bundle()
            // CommentActivity receives a CommentModel with comment_id 0 together with the post.
            val commentModel = CommentModel()
            commentModel.comment_id = 0
            b.putSerializable("commentModel", commentModel)
            b.putSerializable("postModel", postModel)
            intent.putExtras(b)
            startActivity(intent)
        }

        // A null result anywhere in this lookup chain (no row, or no database) counts as not a
        // favorite and shows the save button.
        val tableFavorite = database?.getDao()?.getFavorite(postModel.post_id)?.getFavorite()
        if (tableFavorite == null) {
            btnFavoriteSave.visibility = View.VISIBLE
            btnFavoriteDelete.visibility = View.GONE

        } else {
            btnFavoriteSave.visibility = View.GONE
            btnFavoriteDelete.visibility = View.VISIBLE
        }

        // Removing deletes only the local row; unlike saving, it sends no server request.
        btnFavoriteDelete.setOnClickListener {
            btnFavoriteSave.visibility = View.VISIBLE
            btnFavoriteDelete.visibility = View.GONE
            database?.getDao()?.deleteFavorit(postModel.post_id)
            Toast.makeText(this@DetailPostActivity, postModel.post_title + " removed from favorite", Toast.LENGTH_SHORT).show()
        }

        // Saving inserts locally, then notifies the server through saveFavorite; the buttons and
        // the local row do not wait on the server's result.
        btnFavoriteSave.setOnClickListener {
            btnFavoriteSave.visibility = View.GONE
            btnFavoriteDelete.visibility = View.VISIBLE
            val insert = TableFavorite()
            insert.setFavorite(postModel)
            database?.getDao()?.insertFavorit(insert)
            Toast.makeText(this@DetailPostActivity, postModel.post_title + " saved to favorite", Toast.LENGTH_SHORT).show()

            saveFavorite(postModel.post_id)
        }

        // Read before any fullscreen toggle, so it holds the height the layout defines.
        playerHeight = play.layoutParams.height
        progressBar.max = 100
        progressBar.progress = 50

        img_back.setOnClickListener { finish() }

        // Turning fullscreen on hides the status bar, forces landscape and stretches the player to
        // its parent; turning it off reverses each step and restores playerHeight.
        img_full_scr.setOnClickListener {
            if (isFullScr) {
                isFullScr = false
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                play.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, playerHeight)
            } else {
                isFullScr = true
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                play.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }

        }
    }

    fun iniButtonPlayer(streaming: ArrayList<DownloadModel>?) {
        lyButtonPlayer.removeAllViews()
        // Source buttons appear only when there is more than one stream; with exactly one, no
        // buttons are added but it still plays below. A null list adds and plays nothing.
        if (streaming != null && streaming.size > 1) {
            for (downloadModel in streaming) {
                val btnTag = Button(ContextThemeWrapper(this, R.style.Button_White_Black))
                btnTag.text = downloadModel.title
                btnTag.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Each source button tears down the current player or page through
                // selectMediaPlayer.
                btnTag.setOnClickListener { selectMediaPlayer(downloadModel) }
                findViewById<LinearLayout>(R.id.lyButtonPlayer).addView(btnTag)
            }
        }
        if (!streaming.isNullOrEmpty()) {
            // The first stream is selected automatically, so calling this with a non-empty list
            // replaces whatever player or page was active.
            selectMediaPlayer(streaming[0])
        }
    }

    /**
     * Builds one full-width button per download entry; a null list leaves the container empty.
     */
    fun iniButtonDownload(download: ArrayList<DownloadModel>?) {
        lyButtonDownload.removeAllViews()
        if (download != null) {
            for (downloadModel in download) {
                var style = R.style.Button_White_Primary
                // "subtitle" entries get the green style and their bare title. Every other source
                // gets the primary style, e.g. title "720p" shows "Download (720p)".
                if (downloadModel.source == "subtitle") {
                    style = R.style.Button_White_Green
                }
                val btnTag = Button(ContextThemeWrapper(this, style))
                when (downloadModel.source) {
                    "subtitle" -> btnTag.text = downloadModel.title
                    else -> btnTag.text = "Download (" + downloadModel.title + ")"
                }
                btnTag.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                btnTag.isAllCaps = false
                // A click hands the entry's URL to downloadUrl.
                btnTag.setOnClickListener { downloadUrl(downloadModel.url) }
                findViewById<LinearLayout>(R.id.lyButtonDownload).addView(btnTag)
            }
        }
    }

    /**
     * Runs when an episode is picked. It retitles the screen from the base post_title, switches
     * the player to the episode's streams and rebuilds the episode download buttons.
     */
    fun iniButtonDownloadEpisode(episodeModel: EpisodeModel?) {
        // Example: base "Title (2019)" with episode 3 gives "Title (2019) Episode 3".
        title = post_title + " Episode " + episodeModel?.episode
        // The first of the episode's streams starts loading at once; a null or empty stream list
        // only clears the source buttons and keeps the current player.
        iniButtonPlayer(episodeModel?.streaming)
        lyButtonEpisode.removeAllViews()
        if (episodeModel != null) {
            // Same labeling as iniButtonDownload but with the episode number, e.g. episode 3 and
            // title "720p" give "Download Episode 3 (720p)"; a null download list adds nothing.
            for (downloadModel in episodeModel.download.orEmpty()) {
                var style = R.style.Button_White_Primary
                if (downloadModel.source == "subtitle") {
                    style = R.style.Button_White_Green
                }
                val btnTag = Button(ContextThemeWrapper(this, style))
                when (downloadModel.source) {
                    "subtitle" -> btnTag.text = "Episode " + episodeModel.episode + " (" + downloadModel.title + ")"
                    else -> btnTag.text = "Download Episode " + episodeModel.episode + " (" + downloadModel.title + ")"
                }
                btnTag.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                btnTag.isAllCaps = false
                btnTag.setOnClickListener { downloadUrl(downloadModel.url) }
                findViewById<LinearLayout>(R.id.lyButtonEpisode).addView(btnTag)
            }
        }
    }

    /**
     * Fills the episode spinner and wires each selection to iniButtonDownloadEpisode.
     */
    fun iniButtonEpisode(episodes: ArrayList<EpisodeModel>?) {
        val episodeString = ArrayList<String>()
        // This placeholder entry is selected when the adapter is set, so no episode loads until
        // the user picks one.
        episodeString.add("Pilih Episode")
        if (episodes != null) {
            for (episode in episodes) {
                episodeString.add("Episode " + episode.episode!!)
            }
        }
        val episodeAdapter = ArrayAdapter(this,
                android.R.layout.simple_spinner_item, episodeString)
        episodeAdapter.setDropDownViewResource(R.layout.spinner_item)
        spinnerEpisode.adapter = episodeAdapter
        spinnerEpisode.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // position 0 is the "Pilih Episode" placeholder
                if (position > 0) {
                    // Spinner position p maps to episodes[p - 1]; e.g. position 2 picks
                    // episodes[1], the second episode.
                    val episodeModel = episodes?.get(position - 1)
                    iniButtonDownloadEpisode(episodeModel)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
        // The episode section is shown only when the list has at least one entry; a null list
        // hides it.
        if (!episodes.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.lyEpisode).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.lyEpisode).visibility = View.GONE
        }
    }

    /**
     * Hands the URL to whatever activity resolves ACTION_VIEW for it; the app itself downloads
     * nothing.
     */
    fun downloadUrl(url: String?) {
        val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(url))
        startActivity(intent)
    }

    /**
     * "embed", "vimeo" and "gdproxy" load as a web page. Every other source, including "hls",
     * "youtube" and unknown values, goes to ExoPlayer.
     */
    fun selectMediaPlayer(downloadModel: DownloadModel) {
        val source = downloadModel.source
        if (source == "embed" || source == "vimeo" || source == "gdproxy") {
            initWeb(downloadModel.url)
        } else {
            initVideoPlayer(downloadModel)
        }
    }

    /**
     * Stops WebView playback and the previous player, then builds a fresh player for one source.
     */
    fun initVideoPlayer(downloadModel: DownloadModel) {
        webViewPlayer?.visibility = View.GONE
        // The WebView is hidden and paused while ExoPlayer takes over; initWeb resumes it when
        // switching back.
        webViewPlayer?.onPause()
        player_image_layout.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        // Releasing the old instance before the field is replaced keeps only one player holding
        // decoders and network connections.
        if (player != null) {
            player!!.release()
        }
        player_layout.visibility = View.VISIBLE
        val bandwidthMeter = DefaultBandwidthMeter()
        // Adaptive track selection lets the player choose among the available tracks using the
        // measured bandwidth.
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)

        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector)
        // The player starts paused. Playback begins when playWhenReady turns true, for example
        // from onResume or the controller's play button.
        player?.playWhenReady = false
        video_view?.player = player
        // The back and fullscreen icons follow the controller's visibility, appearing and hiding
        // with it.
        video_view?.setControllerVisibilityListener { visibility ->
            Log.d("LOG", visibility.toString())
            if (visibility == View.VISIBLE) {
                img_back.visibility = View.VISIBLE
                img_full_scr.visibility = View.VISIBLE
            } else {
                img_back.visibility = View.GONE
                img_full_scr.visibility = View.GONE
            }
        }

        // "hls" builds an HLS source, "youtube" starts asynchronous extraction, and any other
        // source is treated as a progressive stream.
        val uri = Uri.parse(downloadModel.url)
        if (downloadModel.source == "hls") {
            mediaSource = hlsMediaSource(uri)
        } else if (downloadModel.source == "youtube") {
            extractYoutubeUrl(downloadModel.url)
        } else {
            mediaSource = mediaSource(uri)
        }

        // A youtube source is not prepared here, since mediaSource still holds no or an earlier
        // source; the extractor callback prepares the player once a stream URL is known.
        if (downloadModel.source != "youtube") player?.prepare(mediaSource, true, false)
        // The start position is set to 100 ms.
        player?.seekTo(100)
        // Each call creates a new player, so this listener is attached once per instance rather
        // than piling up on one player.
        player?.addListener(object : Player.DefaultEventListener() {
            // The spinner hides on READY and shows on BUFFERING; in idle or ended states it keeps
            // whatever visibility it had.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    // media actually playing
                    isPlaying = true
                    progressBar.visibility = View.GONE
                    Log.d("LOG STATE PLAYER:::", isPlaying.toString())
                } else if (playbackState == Player.STATE_READY) {
                    // media buffered
                    progressBar.visibility = View.GONE
                    isPlaying = false
                    Log.d("LOG STATE PLAYER:::", isPlaying.toString())

                } else if (playbackState == Player.STATE_BUFFERING) {
                    // buffering
                    isPlaying = false
                    progressBar.visibility = View.VISIBLE
                    Log.d("LOG STATE PLAYER:::", isPlaying.toString())
                } else {
                    // idle or ended
                    isPlaying = false
                    Log.d("LOG STATE PLAYER:::", isPlaying.toString())
                }
            }
        })
    }

    /**
     * Plays a source as a web page in webViewPlayer instead of through ExoPlayer.
     */
    fun initWeb(url: String?) {
        // The ExoPlayer is released in any state when switching to the WebView, so onResume cannot
        // start it behind the page.
        releasePlayer()
        Log.d("LOG", "url " + url)
        // The WebView is resumed here because initVideoPlayer pauses it.
        webViewPlayer?.onResume()
        webViewPlayer?.visibility = View.VISIBLE
        player_layout.visibility = View.GONE
        player_image_layout.visibility = View.GONE
        val webSettings = webViewPlayer?.settings
        progressBar?.visibility = View.VISIBLE


        webSettings?.javaScriptEnabled = true
        webSettings?.allowFileAccess = false
        webSettings?.allowFileAccessFromFileURLs = false
        webSettings?.allowUniversalAccessFromFileURLs = false
        webViewPlayer?.setBackgroundColor(Color.BLACK)
        webViewPlayer?.webViewClient = object : WebViewClient() {
            // Returning true cancels every navigation this callback reports, so the WebView stays
            // on the page loaded by loadUrl below.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                // The spinner shown above hides once the page has finished loading.
                progressBar?.visibility = View.GONE
                super.onPageFinished(view, url)
            }
        }
        webViewPlayer?.loadUrl(url)
    }

    /**
     * Builds the HLS source through DefaultDataSourceFactory with a user agent from
     * Util.getUserAgent and a fresh bandwidth meter.
     */
    private fun hlsMediaSource(uri: Uri): MediaSource {
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(this,
                Util.getUserAgent(this, packageName), bandwidthMeter)
        return HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    }

    /**
     * Progressive source read by a plain HTTP data source that sends the package name as its user
     * agent; it also serves resolved YouTube stream URLs.
     */
    private fun mediaSource(uri: Uri): MediaSource {
        return ExtractorMediaSource.Factory(
                DefaultHttpDataSourceFactory(packageName)).createMediaSource(uri)
    }

    /**
     * Resolves a YouTube link asynchronously; the callback prepares whichever player is current
     * when extraction completes.
     */
    private fun extractYoutubeUrl(url: String?) {
        object : YouTubeExtractor(this@DetailPostActivity) {
            override fun onExtractionComplete(ytFiles: SparseArray<YtFile>, vMeta: VideoMeta) {
                // itag 22: MP4 720p
                val itag = 22;
                // Only the itag 22 stream is used; other formats returned by the extractor are
                // ignored, and without it the parse below fails and is only logged.
                val downloadUrl = ytFiles[itag]?.url;
                Log.d("LOG", "Youtube ".plus(downloadUrl))
                try {
                    val uri = Uri.parse(downloadUrl)
                    mediaSource = mediaSource(uri)
                    // Uses the same prepare arguments and 100 ms seek that initVideoPlayer applies
                    // to other sources.
                    player?.prepare(mediaSource, true, false)
                    player?.seekTo(100)
                } catch (e: Exception) {
                    Log.d("LOG", "Error ".plus(e.message))
                }
            }
        }.extract(url, true, true)
    }


    override fun onPause() {
        super.onPause()
        Log.d("LOG", "PAUSE " + isPlaying)
        // Playback is paused if the player is playing or still buffering, so it cannot start in
        // the background; a buffered, unstarted player is untouched.
        if (isPlaying || player?.playbackState == Player.STATE_BUFFERING) {
            if (player != null) {
                player!!.playWhenReady = false
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Only logs; the player is paused in onPause and released in onDestroy.
        Log.d("LOG", "STOP " + isPlaying)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("LOG", "DESTROY")
        releasePlayer()
    }

    override fun onBackPressed() {
        // The player is released before the activity finishes, so playback stops at once; the
        // later release in onDestroy finds it null.
        releasePlayer()
        super.onBackPressed()
    }

    /**
     * Any existing player is set to play on each resume, so returning to the screen restarts
     * playback even if it was paused before leaving.
     */
    override fun onResume() {
        super.onResume()
        Log.d("LOG", "RESUME")
        if (player != null) {
            Log.d("LOG", "RESUME")
            player?.playWhenReady = true
        }
    }

    /**
     * Stops and frees the player and detaches it from video_view; with no player it only clears
     * the fields, so repeated calls do no further work.
     */
    fun releasePlayer() {
        if (player != null) {
            player?.playWhenReady = true
            player?.stop()
            player?.release()
        }
        player = null
        video_view?.player = null
        Log.d("LOG", "releasePlayer")
    }

    /**
     * Fetches the post's detail with the API key resource and the stored token, then fills the
     * stream, download and episode sections.
     */
    fun getJsonUrl(post_id: Int?) {

        Log.d("LOG", "Load Detail " + post_id)
        val apiService = ApiClient.getClient().create(ApiService::class.java)
        apiService.detail(getString(R.string.user_api_key), prefs?.getToken(), post_id)?.enqueue(object : Callback<DetailResponse> {
            override fun onResponse(call: Call<DetailResponse>, response: Response<DetailResponse>) {
                val resource = response.body()
                if (resource != null) {
                    Log.d("LOG", resource.message)
                    // The sections are built only when status is true; a false status or a null
                    // body (such as a non-2xx reply) leaves them empty.
                    if (resource.status) {
                        iniButtonPlayer(resource.streaming)
                        iniButtonDownload(resource.download)
                        iniButtonEpisode(resource.episode)
                        findViewById<Button>(R.id.btnComment).text = "Komentar (" + resource.detail?.comment + ")"
                    }
                }
                // Runs for any reply, so the loading spinner never stays once the server answers.
                findViewById<ProgressBar>(R.id.progressBarDetail).visibility = View.GONE
                findViewById<ImageView>(R.id.imageViewPlay).visibility = View.VISIBLE

            }

            override fun onFailure(call: Call<DetailResponse>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progressBarDetail).visibility = View.GONE
                findViewById<ImageView>(R.id.imageViewPlay).visibility = View.VISIBLE

                Log.d("LOG", "Error " + t.message)
                // A network failure only hides the spinner and shows this toast; the sections stay
                // empty.
                Toast.makeText(baseContext, "Failed to load, cek your internet connection", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Registers the favorite on the server. The result is only logged, and the local favorite row
     * stays whatever the outcome.
     */
    fun saveFavorite(post_id: Int?) {
        Log.d("LOG", "Save Favorite " + post_id)
        val apiService = ApiClient.getClient().create(ApiService::class.java)
        apiService.favorite(getString(R.string.user_api_key), prefs?.getToken(), post_id)?.enqueue(object : Callback<DetailResponse> {
            override fun onResponse(call: Call<DetailResponse>, response: Response<DetailResponse>) {
                val resource = response.body()
                if (resource != null) {
                    Log.d("LOG", resource.message)
                }
            }

            override fun onFailure(call: Call<DetailResponse>, t: Throwable) {
                Log.d("LOG", "Error " + t.message)
            }
        })
    }

}

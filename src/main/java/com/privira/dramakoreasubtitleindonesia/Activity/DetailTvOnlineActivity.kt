/*
 * Plays an HLS live stream in an ExoPlayer view and shows the other channels in a four-column grid
 * below it, where tapping a channel tears down the current player and builds a new one for that
 * channel's url. onCreate reads the chosen channel and the channel list from the intent extras,
 * fills the grid, then starts playback. The player field is the shared state: initVideoPlayer
 * replaces it, the lifecycle callbacks pause or resume it, and releasePlayer stops it and sets it
 * to null. A state listener on each player keeps isPlaying and the loading spinner in step with
 * playback.
 */
package com.privira.dramakoreasubtitleindonesia.Activity

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.privira.dramakoreasubtitleindonesia.Helper.initAdmobBanner
import com.privira.dramakoreasubtitleindonesia.Holder.TvOnlineViewHolder
import com.privira.dramakoreasubtitleindonesia.Model.TvOnlineModel
import com.privira.dramakoreasubtitleindonesia.R
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.ads.AdView
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder
import kotlinx.android.synthetic.main.activity_detail_tv_online.*

class DetailTvOnlineActivity : AppCompatActivity() {
    // Height of the player view from the layout, read once in initComponent before any full-screen
    // switch so that leaving full screen can restore it.
    private var playerHeight: Int = 0
    // True only while the player is set to play and is in STATE_READY; onPause reads it to decide
    // whether to pause.
    var isPlaying = false
    var player: SimpleExoPlayer?=null
    var tvOnlineModelArrayList:ArrayList<TvOnlineModel>?=null
    var isFullScr = false
    var mediaSource: MediaSource?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_tv_online)
        initComponent()

        // Both extras must be present; a missing extra gives null, and casting null to a non-null
        // type throws.
        val tvOnlineModel = intent.extras?.getSerializable("tvOnlineModel") as TvOnlineModel
        tvOnlineModelArrayList = intent.extras?.getSerializable("tvOnlineModelArrayList") as ArrayList<TvOnlineModel>

        // Must run after the list extra is read, because it fills the grid from
        // tvOnlineModelArrayList.
        initViewHolder()
        initVideoPlayer(tvOnlineModel.url)

        //Banner AD
        val adView = findViewById<AdView>(R.id.adView)
        initAdmobBanner(adView)

    }

    val groupAdapter = GroupAdapter<ViewHolder>()
    fun initViewHolder(){


        val layoutManager = GridLayoutManager(this, 4,GridLayoutManager.VERTICAL,false)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = groupAdapter



        // Only TvOnlineViewHolder items react to a tap; any other item type falls through the when
        // and does nothing.
        groupAdapter.setOnItemClickListener { item, _ ->
            when(item){
                is TvOnlineViewHolder -> {

                    // Releasing first also detaches the old player from video_view before
                    // initVideoPlayer attaches the new one.
                    releasePlayer()
                    initVideoPlayer(item.tvOnlineModel?.url)
                }
            }
        }

        // One grid cell per model, in list order; a null list leaves the grid empty.
        tvOnlineModelArrayList?.forEach {
            groupAdapter.add(TvOnlineViewHolder(this, it))
        }


    }



    fun initComponent() {

        playerHeight = play.layoutParams.height

        progressBar.max = 100
        progressBar.progress = 50


        img_back.setOnClickListener {
            finish()

        }

        // Full screen sets the fullscreen window flag, landscape orientation and a player filling
        // its parent; leaving it clears the flag, goes back to portrait and restores the stored
        // playerHeight.
        img_full_scr.setOnClickListener {
            if (isFullScr) {
                isFullScr = false
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                val layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    playerHeight
                )
                play.layoutParams = layoutParams


            } else {
                isFullScr = true
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )

                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

                val layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                play.layoutParams = layoutParams

            }
        }
    }

    // Builds a fresh player for url, shows the spinner until the listener sees STATE_READY, and
    // wires the overlay buttons to the controller visibility.
    fun initVideoPlayer(url: String?) {
        progressBar.visibility = View.VISIBLE

        // Any earlier instance is released before the field is overwritten by the new player.
        player?.release()

        player_layout.visibility = View.VISIBLE


        // Adaptive selection lets the player choose among the stream's HLS variants based on the
        // measured bandwidth.
        val trackSelectionFactory = AdaptiveTrackSelection.Factory(DefaultBandwidthMeter())
        val trackSelector = DefaultTrackSelector(trackSelectionFactory)
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector)
        player?.playWhenReady = true


        video_view?.player = player
        video_view?.setControllerVisibilityListener(PlayerControlView.VisibilityListener {
            Log.d("LOG", it.toString())
            // The back and full-screen buttons show and hide together with the player controls.
            if (it == View.VISIBLE) {
                img_back.visibility = View.VISIBLE
                img_full_scr.visibility = View.VISIBLE


            } else {
                img_back.visibility = View.GONE
                img_full_scr.visibility = View.GONE

            }
        })

        // url can be null when it comes from a grid item; Uri.parse does not accept null, so a
        // missing url is parsed as an empty link, which plays nothing.
        val uri = Uri.parse(url ?: "")
        mediaSource = hlsMediaSource(uri)
        // The two flags ask ExoPlayer to reset the playback position but keep the player's other
        // state when preparing.
        player?.prepare(mediaSource, true, false)
        player?.addListener(object : Player.DefaultEventListener() {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Branch order matters: a ready player that is set to play counts as playing, a
                // ready but paused player only hides the spinner, buffering shows it, and idle or
                // ended states leave the spinner as it is.
                when {
                    playWhenReady && playbackState == Player.STATE_READY -> {
                        isPlaying = true
                        progressBar.visibility = View.GONE
                        Log.d("LOG STATE PLAYER:::", isPlaying.toString())
                    }
                    playbackState == Player.STATE_READY -> {
                        progressBar.visibility = View.GONE
                        isPlaying = false
                        Log.d("LOG STATE PLAYER:::", isPlaying.toString())
                    }
                    playbackState == Player.STATE_BUFFERING -> {
                        isPlaying = false
                        progressBar.visibility = View.VISIBLE
                        Log.d("LOG STATE PLAYER:::", isPlaying.toString())
                    }
                    else -> {
                        isPlaying = false
                        Log.d("LOG STATE PLAYER:::", isPlaying.toString())
                    }
                }
            }
        })


    }

    // The data source reports a user agent built from the package name and feeds transfer sizes to
    // the bandwidth meter.
    private fun hlsMediaSource(uri: Uri): MediaSource {
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, packageName),
            bandwidthMeter
        )
        return HlsMediaSource.Factory(dataSourceFactory)
            .createMediaSource(uri)
    }

    override fun onPause() {
        super.onPause()
        Log.d("LOG:::", "PAUSE$isPlaying")
        // A buffering stream is paused too, or it would start playing in the background.
        if (isPlaying || player?.playbackState == Player.STATE_BUFFERING) {
            player?.playWhenReady = false
        }
    }

    override fun onStop() {
        super.onStop()
        Log.d("LOG:::", "STOP$isPlaying")

    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("LOG:::", "DESTROY")
        releasePlayer()


    }

    // The player is stopped and released before the activity finishes.
    override fun onBackPressed() {
        releasePlayer()
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        Log.d("LOG", "RESUME")

        // Resumes only a live player; after releasePlayer has set the field to null, nothing
        // restarts.
        if (player != null) {
            Log.d("LOG", "RESUME")
            player?.playWhenReady = true
        }
    }

    // Every call on player goes through a null check, so a second call, as when onBackPressed and
    // then onDestroy both run, does nothing to the player.
    fun releasePlayer() {
        player?.playWhenReady = true
        player?.stop()
        player?.release()
        player = null

        video_view?.player = null
        Log.d("LOG", "releasePlayer")
    }
}

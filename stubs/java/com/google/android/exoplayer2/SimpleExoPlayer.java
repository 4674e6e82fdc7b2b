// Stand-in for ExoPlayer 2.8/2.9's SimpleExoPlayer: that API is not served here (only 2.14 and
// 2.19), and no device decoding is available. A plain player state: prepare() keeps the media
// source and reports buffering, then ready, to the listeners on the main Looper (nothing is
// decoded); playWhenReady, stop and release act on that state, and seekTo has no position to move.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        if (!released) {
            listeners.add(listener);
        }
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        this.mediaSource = mediaSource;
        if (mediaSource == null) {
            playbackState = STATE_IDLE;
            return;
        }
        playbackState = STATE_BUFFERING;
        handler.post(this::report);
        handler.post(() -> {
            playbackState = STATE_READY;
            report();
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        report();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
    }

    public void stop() {
        if (released) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        if (playbackState != STATE_IDLE) {
            playbackState = STATE_IDLE;
            report();
        }
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    public boolean isReleased() {
        return released;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    private void report() {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}

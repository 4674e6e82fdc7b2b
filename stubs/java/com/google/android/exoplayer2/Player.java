// Stand-in for ExoPlayer 2.8/2.9's Player: only ExoPlayer 2.14 and 2.19 are served here, and they
// lack this API (Player.DefaultEventListener among it). Holds the playback states and the
// listener types the app uses.
package com.google.android.exoplayer2;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;

    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    abstract class DefaultEventListener implements EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }
}

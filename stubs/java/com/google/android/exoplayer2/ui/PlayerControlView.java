// Stand-in for ExoPlayer 2.8/2.9's PlayerControlView: the served ExoPlayer versions lack the API
// the app uses with it. The app only uses its VisibilityListener, which PlayerView reports to.
package com.google.android.exoplayer2.ui;

public final class PlayerControlView {

    private PlayerControlView() {
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}

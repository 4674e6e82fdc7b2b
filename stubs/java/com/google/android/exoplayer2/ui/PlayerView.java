// Stand-in for ExoPlayer 2.8/2.9's PlayerView (the layouts' video_view): the served ExoPlayer
// versions lack the API the app uses with it, and no video is decoded here to show. It holds the
// player and a controller that shows when a player is attached (reported VISIBLE to the listener
// on the main Looper, so a listener set right after hears it), hides when the player is taken
// away, and is toggled by a tap.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reportVisibility = this::reportVisibility;
    private Player player;
    private PlayerControlView.VisibilityListener controllerVisibilityListener;
    private boolean controllerVisible;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
        if (player != null) {
            setControllerVisible(true, true);
        } else {
            setControllerVisible(false, false);
        }
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        controllerVisibilityListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (player == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (player == null) {
            return false;
        }
        setControllerVisible(!controllerVisible, false);
        return true;
    }

    private void setControllerVisible(boolean visible, boolean later) {
        if (controllerVisible == visible) {
            return;
        }
        controllerVisible = visible;
        handler.removeCallbacks(reportVisibility);
        if (later) {
            handler.post(reportVisibility);
        } else {
            reportVisibility();
        }
    }

    private void reportVisibility() {
        if (controllerVisibilityListener != null) {
            controllerVisibilityListener.onVisibilityChange(controllerVisible ? VISIBLE : GONE);
        }
    }
}

// Stand-in for ExoPlayer 2.8/2.9's ExoPlayerFactory: the served ExoPlayer versions (2.14, 2.19)
// no longer have it. Makes the plain stand-in player (no tracks are selected: nothing is decoded).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }
}

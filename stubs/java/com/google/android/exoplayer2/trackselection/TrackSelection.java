// Stand-in for ExoPlayer's TrackSelection: the served ExoPlayer versions lack the 2.8/2.9 API the
// app uses, and nothing is decoded here. Only the factory type is needed.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}

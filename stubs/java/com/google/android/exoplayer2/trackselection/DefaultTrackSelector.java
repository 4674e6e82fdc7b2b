// Stand-in for ExoPlayer 2.8/2.9's DefaultTrackSelector: the served ExoPlayer versions lack the
// API the app builds it with, and nothing is decoded here, so no track is selected.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}

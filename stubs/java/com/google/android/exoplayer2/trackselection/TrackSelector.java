// Stand-in for ExoPlayer's TrackSelector: the served ExoPlayer versions lack the 2.8/2.9 API the
// app builds it with, and nothing is decoded here, so no track is selected.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}

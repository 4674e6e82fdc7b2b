// Stand-in for ExoPlayer 2.8/2.9's AdaptiveTrackSelection: its Factory(BandwidthMeter) is not in
// the served versions (2.14, 2.19), and nothing is decoded here, so nothing adapts.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}

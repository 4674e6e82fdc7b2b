// Stand-in for ExoPlayer's BandwidthMeter: the served ExoPlayer versions lack the 2.8/2.9 API the
// app uses, and no data is transferred here to measure.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}

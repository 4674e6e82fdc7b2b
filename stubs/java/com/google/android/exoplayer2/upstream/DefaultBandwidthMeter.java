// Stand-in for ExoPlayer 2.8/2.9's DefaultBandwidthMeter: its public no-argument constructor is
// not in the served versions (2.14, 2.19), and no data is transferred here to measure.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {
}

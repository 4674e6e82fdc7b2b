// Stand-in for ExoPlayer 2.8/2.9's DefaultDataSourceFactory(Context, String, BandwidthMeter): the
// served ExoPlayer versions lack that API, and no media data is read here.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter bandwidthMeter) {
    }
}

// Stand-in for ExoPlayer 2.8/2.9's DefaultHttpDataSourceFactory: not in the served ExoPlayer
// versions (2.14, 2.19), and no media data is read here.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    public DefaultHttpDataSourceFactory(String userAgent) {
    }
}

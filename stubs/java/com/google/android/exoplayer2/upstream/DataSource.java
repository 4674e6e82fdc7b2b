// Stand-in for ExoPlayer's DataSource: the served ExoPlayer versions lack the 2.8/2.9 API the app
// uses, and no media data is read here. Only the factory type is needed.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}

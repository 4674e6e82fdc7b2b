// Stand-in for ExoPlayer 2.8/2.9's ExtractorMediaSource: not in the served ExoPlayer versions
// (2.14, 2.19), and nothing is decoded here. Holds the Uri of a progressive stream (the data source
// factory is taken for the caller's form only: no data is read).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {

    private final Uri uri;

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}

// Stand-in for ExoPlayer's MediaSource: the served ExoPlayer versions lack the 2.8/2.9 API the app
// uses, and nothing is decoded here. A media source is the Uri it plays.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    Uri getUri();
}

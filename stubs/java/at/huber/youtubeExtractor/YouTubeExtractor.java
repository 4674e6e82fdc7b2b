// Stand-in for YouTubeExtractor: that library is not served by the registries here, and YouTube
// cannot be reached. It hands back the given link itself as the itag 22 stream (MP4 720p),
// delivered on the main Looper like the real asynchronous callback.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public abstract class YouTubeExtractor {

    private static final int ITAG_MP4_720P = 22;

    public YouTubeExtractor(Context context) {
    }

    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        new Handler(Looper.getMainLooper()).post(() -> {
            SparseArray<YtFile> ytFiles = new SparseArray<>();
            ytFiles.put(ITAG_MP4_720P, new YtFile(youtubeLink));
            onExtractionComplete(ytFiles, new VideoMeta());
        });
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);
}

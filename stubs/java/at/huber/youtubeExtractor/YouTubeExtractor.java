// Stand-in for YouTubeExtractor: that library is not served by the registries here, and YouTube
// cannot be reached. It hands back the given link itself as the itag 22 stream (MP4 720p), with
// the video id read from the link, delivered on the main Looper like the real asynchronous
// callback.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class YouTubeExtractor {

    private static final int ITAG_MP4_720P = 22;
    private static final Pattern VIDEO_ID = Pattern.compile("(?:v=|youtu\\.be/|embed/)([\\w-]{11})");

    public YouTubeExtractor(Context context) {
    }

    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        new Handler(Looper.getMainLooper()).post(() -> {
            SparseArray<YtFile> ytFiles = new SparseArray<>();
            ytFiles.put(ITAG_MP4_720P, new YtFile(youtubeLink));
            onExtractionComplete(ytFiles, new VideoMeta(videoId(youtubeLink)));
        });
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    private static String videoId(String youtubeLink) {
        if (youtubeLink == null) {
            return null;
        }
        Matcher matcher = VIDEO_ID.matcher(youtubeLink);
        return matcher.find() ? matcher.group(1) : null;
    }
}

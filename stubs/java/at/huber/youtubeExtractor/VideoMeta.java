// Stand-in for YouTubeExtractor's VideoMeta: that library is not served by the registries here,
// and YouTube cannot be reached, so the only thing known about a video is its id from the link.
package at.huber.youtubeExtractor;

public class VideoMeta {

    private final String videoId;

    public VideoMeta(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }
}

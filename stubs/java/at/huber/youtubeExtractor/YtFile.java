// Stand-in for YouTubeExtractor's YtFile: that library is not served by the registries here, and
// YouTube cannot be reached. One stream of a video: its URL.
package at.huber.youtubeExtractor;

public class YtFile {

    private final String url;

    public YtFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

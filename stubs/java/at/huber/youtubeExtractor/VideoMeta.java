// Stand-in for YouTubeExtractor's VideoMeta: that library is not served by the registries here,
// and YouTube cannot be reached. The app reads nothing of a video's details, so it holds none.
package at.huber.youtubeExtractor;

public class VideoMeta {
}

package dkc.video.services.youtube;

import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;

/**
 * A YouTube video with its playable streams (YoutubeVideoStream).
 */
public class YoutubeVideo extends Video {
    private String thumbnail;

    /**
     * The stream of the highest quality; HLS and DASH (no fixed quality) only when there is no
     * progressive one. Null without streams.
     */
    public YoutubeVideoStream getBestStream() {
        YoutubeVideoStream best = null;
        for (VideoStream s : getStreams()) {
            if (!(s instanceof YoutubeVideoStream)) continue;
            if (best == null || s.getQuality() > best.getQuality())
                best = (YoutubeVideoStream) s;
        }
        return best;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}

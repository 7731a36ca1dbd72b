package dkc.video.services.videoframe;

import dkc.video.services.entities.VideoStream;

/**
 * An embed page stream, resolved to media streams by VideoFrameApi.getStreams. Season and episode
 * are sent with the token request.
 */
public class VideoFrameEmbed extends VideoStream {
    private String season;
    private String episode;

    public VideoFrameEmbed(String url) {
        super(url);
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }
}

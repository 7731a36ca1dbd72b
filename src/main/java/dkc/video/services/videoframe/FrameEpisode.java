package dkc.video.services.videoframe;

import dkc.video.services.entities.Episode;

public class FrameEpisode extends Episode {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

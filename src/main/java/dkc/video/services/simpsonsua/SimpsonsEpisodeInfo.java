package dkc.video.services.simpsonsua;

import dkc.video.services.entities.Episode;

/**
 * An episode of a season page; its streams come from the player page at frameUrl when played.
 */
public class SimpsonsEpisodeInfo extends Episode {
    private String frameUrl;

    public String getFrameUrl() {
        return frameUrl;
    }

    public void setFrameUrl(String frameUrl) {
        this.frameUrl = frameUrl;
    }
}

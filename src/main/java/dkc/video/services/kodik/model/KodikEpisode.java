package dkc.video.services.kodik.model;

import dkc.video.services.entities.Episode;

/**
 * An episode whose streams are loaded from its own iframe when it is played.
 */
public class KodikEpisode extends Episode {
    private String iframe;

    public KodikEpisode() {
        // The same source id as the service; the episode resolver picks the loader by it.
        setSourceId(19);
    }

    public String getIframe() {
        return iframe;
    }

    public void setIframe(String iframe) {
        this.iframe = iframe;
    }
}

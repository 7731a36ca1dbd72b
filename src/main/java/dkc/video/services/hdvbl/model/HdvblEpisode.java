package dkc.video.services.hdvbl.model;

import dkc.video.services.entities.Episode;

/**
 * An episode whose streams are loaded from its own iframe when it is played.
 */
public class HdvblEpisode extends Episode {
    private String iframe;
    private String vidToken;

    public HdvblEpisode() {
        // The same source id as the service; the episode resolver picks the loader by it.
        setSourceId(20);
    }

    public String getIframe() {
        return iframe;
    }

    public void setIframe(String iframe) {
        this.iframe = iframe;
    }

    public void setVidToken(String vidToken) {
        this.vidToken = vidToken;
    }
}

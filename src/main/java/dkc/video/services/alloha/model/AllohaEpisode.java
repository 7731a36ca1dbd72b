package dkc.video.services.alloha.model;

import dkc.video.services.entities.Episode;

/**
 * An episode whose streams are built from its embed iframe when it is played.
 */
public class AllohaEpisode extends Episode {
    private String iframe;

    public String getIframe() {
        return iframe;
    }

    public void setIframe(String iframe) {
        this.iframe = iframe;
    }
}

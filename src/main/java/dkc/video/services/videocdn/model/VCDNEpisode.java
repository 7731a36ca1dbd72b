package dkc.video.services.videocdn.model;

import dkc.video.services.entities.Episode;

public class VCDNEpisode extends Episode {
    private String iframe;

    public void setIframe(String iframe) {
        this.iframe = iframe;
    }
}

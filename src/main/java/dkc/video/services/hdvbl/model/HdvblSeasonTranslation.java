package dkc.video.services.hdvbl.model;

import dkc.video.services.entities.SeasonTranslation;

public class HdvblSeasonTranslation extends SeasonTranslation {
    private String iframe;
    private String token;

    public HdvblSeasonTranslation() {
        // The same source id as the service; the episode resolver picks the loader by it.
        setSourceId(20);
    }

    public void setIframe(String iframe) {
        this.iframe = iframe;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

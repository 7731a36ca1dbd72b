package dkc.video.services.videocdn.model;

import dkc.video.services.entities.SeasonTranslation;

public class VCDNSeasonTranslation extends SeasonTranslation {
    private String iframe;

    public String getIframe() {
        return iframe;
    }

    public void setIframe(String iframe) {
        this.iframe = iframe;
    }
}

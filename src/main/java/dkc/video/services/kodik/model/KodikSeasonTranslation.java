package dkc.video.services.kodik.model;

import dkc.video.services.entities.SeasonTranslation;

public class KodikSeasonTranslation extends SeasonTranslation {
    private String iframe;

    public KodikSeasonTranslation() {
        // The same source id as the service; the episode resolver picks the loader by it.
        setSourceId(19);
    }

    public void setIframe(String iframe) {
        this.iframe = iframe;
    }
}

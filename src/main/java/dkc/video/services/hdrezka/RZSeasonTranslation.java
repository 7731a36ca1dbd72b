package dkc.video.services.hdrezka;

import dkc.video.services.entities.SeasonTranslation;

public class RZSeasonTranslation extends SeasonTranslation {
    private String showUrl;
    private String rzTranslatorId;

    public String getShowUrl() {
        return showUrl;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }

    public String getRzTranslatorId() {
        return rzTranslatorId;
    }

    public void setRzTranslatorId(String rzTranslatorId) {
        this.rzTranslatorId = rzTranslatorId;
    }
}

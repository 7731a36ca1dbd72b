package dkc.video.services.ustore.model;

import dkc.video.services.entities.SeasonTranslation;

/**
 * A season translation keyed by its playlist name, with the iframe its episodes come from.
 */
public class UstoreSeasonTranslation extends SeasonTranslation {
    private String translationKey;
    private String iframeUrl;

    public String getTranslationKey() {
        return translationKey;
    }

    public void setTranslationKey(String translationKey) {
        this.translationKey = translationKey;
    }

    public String getIframeUrl() {
        return iframeUrl;
    }

    public void setIframUrl(String iframeUrl) {
        this.iframeUrl = iframeUrl;
    }
}

package dkc.video.services.videoframe;

import dkc.video.services.entities.SeasonTranslation;

import java.util.ArrayList;
import java.util.List;

/**
 * A season translation with its page URL and the other translations the page links to.
 */
public class FrameSeasonTranslation extends SeasonTranslation {
    private String url;
    private final List<MovieTranslations.MovieTranslation> altTranslations = new ArrayList<>();

    public void setUrl(String url) {
        this.url = url;
    }

    public List<MovieTranslations.MovieTranslation> getAltTranslations() {
        return altTranslations;
    }
}

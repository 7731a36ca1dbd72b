package dkc.video.services.uakinoclub;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.SerialAware;

import java.util.HashMap;
import java.util.Map;

/**
 * A film page: its season, the links of its other seasons (by number) and its player iframes
 * (by tab label).
 */
public class UAKinoFilm extends Film implements SerialAware {
    private int season;
    private boolean serial;
    private String translationDesc;
    private final Map<Integer, String> seasons = new HashMap<>();
    private final Map<String, String> videos = new HashMap<>();

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    @Override
    public boolean isSerial() {
        return serial;
    }

    public void setSerial(boolean serial) {
        this.serial = serial;
    }

    public String getTranslationDesc() {
        return translationDesc;
    }

    public void setTranslationDesc(String translationDesc) {
        this.translationDesc = translationDesc;
    }

    public Map<Integer, String> getSeasons() {
        return seasons;
    }

    public Map<String, String> getVideos() {
        return videos;
    }
}

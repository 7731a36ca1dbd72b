package dkc.video.services.seasonvar;

import android.util.SparseArray;

import dkc.video.services.entities.Film;

/**
 * One season page of a series: its ids, the secure mark the player needs, and the links of the
 * series' other seasons by number.
 */
public class Season extends Film {
    private int season;
    private String serialId;
    private String secure;
    private final SparseArray<String> seasons = new SparseArray<>();

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public String getSecure() {
        return secure;
    }

    public void setSecure(String secure) {
        this.secure = secure;
    }

    public SparseArray<String> getSeasons() {
        return seasons;
    }
}

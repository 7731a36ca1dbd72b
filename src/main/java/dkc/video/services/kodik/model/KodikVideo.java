/*
 * Serializable model of a Kodik video entry with nested translation and season data, plus a
 * derived key in getFilmId.
 */
package dkc.video.services.kodik.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

public class KodikVideo implements Serializable {
    public Translation translation;
    public String type;
    public String link;
    public String title;
    public String title_orig;
    public String other_title;
    public String kinopoisk_id;
    public String imdb_id;
    public int year;
    public Map<String, Season> seasons;
    public int last_season;
    public int last_episode;
    public int episodes_count;
    public String quality;
    public String created_at;
    public String updated_at;

    public static class Translation implements Serializable {
        public int id;
        public String title;
    }

    public static class Season implements Serializable {
        public String link;
        public Map<String, String> episodes;
    }

    /**
     * Prefers kinopoisk_id, then imdb_id, joined with the translation id: kinopoisk_id "123" with
     * translation 45 gives "123_45". Without an id or a translation it falls back to link's
     * decimal hashCode, and with no link returns kinopoisk_id, possibly null or empty.
     */
    public String getFilmId() {
        String id = kinopoisk_id;
        if (TextUtils.isEmpty(id))
            id = imdb_id;
        if (!TextUtils.isEmpty(id) && translation != null) {
            return id + "_" + Integer.toString(translation.id);
        }
        if (!TextUtils.isEmpty(link))
            return Integer.toString(link.hashCode());
        return kinopoisk_id;
    }
}

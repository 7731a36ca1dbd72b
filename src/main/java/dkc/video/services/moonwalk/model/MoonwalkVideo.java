/*
 * Serializable details of a film or serial, including titles, translator, source flags and
 * per-season episode counts.
 */
package dkc.video.services.moonwalk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MoonwalkVideo implements Serializable {
    public String token;
    public String title_en;
    public String title_ru;
    public int year;
    public String kinopoisk_id;
    public String type;
    public String trailer_token;
    public String last_episode_time;
    public String source_type;
    public String translator;
    public String translator_id;
    public boolean camrip;
    public String iframe_url;
    public boolean instream_ads;

    public int seasons_count;
    public int episodes_count;
    public ArrayList<MoonwalkSeason> season_episodes_count;

    /**
     * Compares type with "serial" ignoring case, so a null or any other type counts as a film.
     */
    public boolean isShow() {
        return "serial".equalsIgnoreCase(type);
    }

    public static class MoonwalkSeason implements Serializable {
        public int season_number;
        public int episodes_count;
        public ArrayList<Integer> episodes;
    }
}

package dkc.video.services.hdvbl.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * One translation of a film or series as the info server's hdvbl search lists it.
 */
@Keep
public class Movie {
    public String title_ru;
    public String quality;
    public String token;
    public String iframe_url;
    public String translator;
    public List<Season> serial_episodes;

    @Keep
    public static class Season {
        public int season_number;
        public List<Integer> episodes;
    }
}

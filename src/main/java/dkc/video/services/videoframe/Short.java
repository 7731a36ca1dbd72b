package dkc.video.services.videoframe;

import java.io.Serializable;
import java.util.List;

/**
 * One search record with its media (movie versions) and seasons.
 */
public class Short implements Serializable {
    public String kinopoisk_id;
    public String path;
    public String title_ru;
    public List<Translation> versions;
    public List<SeasonTranslation> seasons;

    public static class Translation implements Serializable {
        public String translate;
        public String path;
        public String source;
    }

    public static class SeasonTranslation implements Serializable {
        public String path;
        public String translate;
        public int season_num;
        public List<Integer> episodes;
        public List<String> episodes_tokens;
        public String source;
    }
}

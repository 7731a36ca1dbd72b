package dkc.video.services.alloha.model;

import java.io.Serializable;
import java.util.Map;

/**
 * A title as the alloha API answers it; the field names are the response keys.
 */
public class Movie implements Serializable {
    public String name;
    public String iframe;
    public String quality;
    public Map<String, Translation> translation_iframe;
    public Map<String, Season> seasons;

    public static class Translation implements Serializable {
        public String name;
        public String iframe;
    }

    public static class Season implements Serializable {
        public Map<String, Episode> episodes;
    }

    public static class Episode implements Serializable {
        public String episode;
        public Map<String, EpisodeTranslation> translation;
    }

    public static class EpisodeTranslation implements Serializable {
        public String translation;
        public String iframe;
        public String quality;
    }
}

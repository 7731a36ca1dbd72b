/*
 * A series whose videos nest three levels deep: translations hold seasons, and seasons hold
 * episode files with their numbers. Each translation and season carries its own title, and both
 * nested types are serializable like the outer record.
 */
package dkc.video.services.filmozavr.model;

import java.io.Serializable;
import java.util.List;

public class Show extends FilmInfo {
    public List<ShowTranslation> video;

    public static class ShowSeason implements Serializable {
        public int season;
        public List<EpisodeVid> episodes;
        public String title;
    }

    public static class ShowTranslation implements Serializable {
        public List<ShowSeason> seasons;
        public String title;

    }
}

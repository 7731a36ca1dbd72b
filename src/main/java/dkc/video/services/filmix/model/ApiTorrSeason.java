package dkc.video.services.filmix.model;

import java.io.Serializable;
import java.util.List;

/**
 * The torrents of one show season, per translation.
 */
public class ApiTorrSeason implements Serializable {
    public String title;
    public List<ApiTorrTranslation> translations;

    public static class ApiTorrTranslation implements Serializable {
        public String title;
        public String last_update;
        public List<ApiTorrent> episodes;
    }
}

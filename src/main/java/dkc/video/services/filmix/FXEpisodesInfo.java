package dkc.video.services.filmix;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Episode dates of a show, keyed by season number.
 */
public class FXEpisodesInfo implements Serializable {
    public Map<String, List<FXEpisodeInfo>> episodes;
}

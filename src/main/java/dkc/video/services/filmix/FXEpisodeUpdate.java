package dkc.video.services.filmix;

import java.io.Serializable;

/**
 * One published episode of a show.
 */
public class FXEpisodeUpdate implements Serializable {
    public int season;
    public int episode;

    public int getEpisodeNum() {
        return episode;
    }

    public int getSeasonNum() {
        return season;
    }
}

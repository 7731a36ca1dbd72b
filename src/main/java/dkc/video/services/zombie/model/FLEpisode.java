package dkc.video.services.zombie.model;

import java.io.Serializable;

/**
 * An item of the by-season video list (Api.episodes).
 */
public class FLEpisode implements Serializable {
    public String id;
    public String title;
    public int season;
    public int episode;
}

package dkc.video.services.zombie.model;

import java.io.Serializable;

/**
 * An item of the franchise season list (Api.seasons).
 */
public class FRSeason implements Serializable {
    public String id;
    public String title;
    public int season;
}

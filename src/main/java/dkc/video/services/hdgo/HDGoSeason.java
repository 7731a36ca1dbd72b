/*
 * Pairs a season's string id with its season number.
 */
package dkc.video.services.hdgo;

import java.io.Serializable;

public class HDGoSeason implements Serializable {
    public String seasonId;
    public int season;
}

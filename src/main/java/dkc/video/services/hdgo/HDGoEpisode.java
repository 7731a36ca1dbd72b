/*
 * Holds one episode's season and episode numbers with its embed URL.
 */
package dkc.video.services.hdgo;

import java.io.Serializable;

public class HDGoEpisode implements Serializable {
    public int season;
    public int episode;
    public String emdedUrl;
}

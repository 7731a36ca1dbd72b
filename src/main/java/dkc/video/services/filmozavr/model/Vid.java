package dkc.video.services.filmozavr.model;

import java.io.Serializable;

/**
 * One playable file with its display title; EpisodeVid adds the episode number.
 */
public class Vid implements Serializable {
    public String file;
    public String title;
}

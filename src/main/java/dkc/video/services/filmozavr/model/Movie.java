/*
 * A title whose playable files are kept as one flat list of videos.
 */
package dkc.video.services.filmozavr.model;

import java.util.List;

public class Movie extends FilmInfo {
    public List<Vid> video;
}

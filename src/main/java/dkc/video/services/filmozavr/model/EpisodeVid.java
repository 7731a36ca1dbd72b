/*
 * A playable video file entry that also records its episode number.
 */
package dkc.video.services.filmozavr.model;

public class EpisodeVid extends Vid {
    public int episode;
}

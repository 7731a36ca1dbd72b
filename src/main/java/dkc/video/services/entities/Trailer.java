package dkc.video.services.entities;

/**
 * A trailer is played like any Video through its streams.
 */
public class Trailer extends Video {
    public Trailer() {
    }
}

package dkc.video.services.entities;

/**
 * A catalogue record that knows its release year (0 when unknown).
 */
public interface FilmInfo {
    int getYear();
}

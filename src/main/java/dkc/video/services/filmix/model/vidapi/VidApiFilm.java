package dkc.video.services.filmix.model.vidapi;

/**
 * A film that came from the partner API, with its category code (e.g. "s7").
 */
public interface VidApiFilm {
    String getFXCategory();
}

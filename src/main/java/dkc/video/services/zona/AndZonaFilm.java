package dkc.video.services.zona;

/**
 * A film record loaded by its name_id.
 */
public class AndZonaFilm extends BaseZonaFilm {
    public String description;
}

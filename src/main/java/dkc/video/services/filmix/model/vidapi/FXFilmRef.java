package dkc.video.services.filmix.model.vidapi;

import java.io.Serializable;

/**
 * A named reference (genre, country, person) of a partner API film.
 */
public class FXFilmRef implements Serializable {
    public String id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}

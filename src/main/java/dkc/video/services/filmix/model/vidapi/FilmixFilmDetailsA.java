package dkc.video.services.filmix.model.vidapi;

import dkc.video.services.filmix.FilmixFilmDetails;

/**
 * Film details from the partner API, with its category code.
 */
public class FilmixFilmDetailsA extends FilmixFilmDetails implements VidApiFilm {
    private String fxCategory;

    @Override
    public String getFXCategory() {
        return fxCategory;
    }

    public void setFXCategory(String fxCategory) {
        this.fxCategory = fxCategory;
    }
}

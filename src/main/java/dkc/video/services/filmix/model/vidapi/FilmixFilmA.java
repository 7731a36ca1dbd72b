package dkc.video.services.filmix.model.vidapi;

import dkc.video.services.filmix.FilmixFilm;

/**
 * A list entry from the partner API, with its category code, ratings and episode markers.
 */
public class FilmixFilmA extends FilmixFilm implements VidApiFilm {
    private String fxCategory;
    private float kpRating = 0;
    private float imdbRating = 0;
    private FXMaxEp maxEp;
    private FXLastEp lastEp;

    @Override
    public String getFXCategory() {
        return fxCategory;
    }

    public float getImdbRating() {
        return imdbRating;
    }

    public float getKpRating() {
        return kpRating;
    }

    public FXLastEp getLastEp() {
        return lastEp;
    }

    public FXMaxEp getMaxEp() {
        return maxEp;
    }

    @Override
    public boolean isSerial() {
        return "s7".equalsIgnoreCase(fxCategory) || "s93".equalsIgnoreCase(fxCategory) || "s714".equalsIgnoreCase(fxCategory)
                || maxEp != null || super.isSerial();
    }

    public void setFXCategory(String fxCategory) {
        this.fxCategory = fxCategory;
    }

    public void setImdbRating(float imdbRating) {
        this.imdbRating = imdbRating;
    }

    public void setKpRating(float kpRating) {
        this.kpRating = kpRating;
    }

    public void setLastEp(FXLastEp lastEp) {
        this.lastEp = lastEp;
    }

    public void setMaxEp(FXMaxEp maxEp) {
        this.maxEp = maxEp;
    }
}

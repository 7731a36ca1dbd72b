package dkc.video.services.filmix;

import android.text.TextUtils;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmRef;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.ShowStatus;
import dkc.video.services.kp.model.KPRatings;
import dkc.video.services.vbdb.Refs;

import java.util.ArrayList;

/**
 * A Filmix title page: the list data plus people, stills, similar titles, ratings and the refs to
 * other sources.
 */
public class FilmixFilmDetails extends FilmixFilm implements FilmWithRefs {
    private String kpId;
    private String duration;
    private String trailerUrl;
    private String categoryId;
    private int ageRating = 0;
    private boolean paused = false;
    private KPRatings ratings;
    private ShowStatus showStatus;
    private Refs refs = new Refs();
    private ArrayList<FilmRef> actors = new ArrayList<>();
    private ArrayList<FilmRef> directors = new ArrayList<>();
    private ArrayList<String> screenshots = new ArrayList<>();
    private ArrayList<Film> similar = new ArrayList<>();

    @Override
    public ArrayList<FilmRef> getActors() {
        return actors;
    }

    @Override
    public int getAgeRating() {
        return ageRating;
    }

    public String getCategoryId() {
        return categoryId;
    }

    @Override
    public ArrayList<FilmRef> getDirectors() {
        return directors;
    }

    @Override
    public String getDuration() {
        return duration;
    }

    /**
     * The page's own KP id, else the one from refs.
     */
    @Override
    public String getKPId() {
        if (TextUtils.isEmpty(kpId) && refs != null)
            return refs.kp;
        return kpId;
    }

    @Override
    public KPRatings getRatings() {
        return ratings;
    }

    @Override
    public Refs getRefs() {
        return refs;
    }

    public ArrayList<String> getScreenshots() {
        return screenshots;
    }

    /**
     * The status set from the site or refs, else the one named in the added info.
     */
    @Override
    public ShowStatus getShowStatus() {
        return showStatus != null ? showStatus : getShowStatusFromAddedInfo();
    }

    public ArrayList<Film> getSimilar() {
        return similar;
    }

    @Override
    public boolean isAnime() {
        return (refs != null && refs.anime) || super.isAnime();
    }

    @Override
    public boolean isSerial() {
        if ("serials".equalsIgnoreCase(categoryId) || "serialy".equalsIgnoreCase(categoryId) || "multserialy".equalsIgnoreCase(categoryId))
            return true;
        return showStatus != null && showStatus.getLastSeason() > 0 || super.isSerial();
    }

    public void setAgeRating(int ageRating) {
        this.ageRating = ageRating;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public void setKPId(String kpId) {
        this.kpId = kpId;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setRatings(KPRatings ratings) {
        this.ratings = ratings;
    }

    @Override
    public void setRefs(Refs refs) {
        this.refs = refs;
    }

    @Override
    public void setShowStatus(ShowStatus status) {
        this.showStatus = status;
    }

    public void setTrailerUrl(String trailerUrl) {
        this.trailerUrl = trailerUrl;
    }
}

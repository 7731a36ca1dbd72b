/*
 * Detailed film record that adds directors, actors, genres, countries, translations, ratings and
 * external ids to the basic film entry. Several getters prefer the object's own field and fall
 * back to the attached Refs when that field is empty. Country and genre strings are built from the
 * FilmRef lists, so the inherited getInfo line reflects those lists. The list and map fields start
 * as empty instances and are returned directly, so callers fill them in place.
 */
package dkc.video.services.hdrezka;

import android.text.TextUtils;

import dkc.video.services.entities.FilmRef;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.ShowStatus;
import dkc.video.services.kp.model.KPRatings;
import dkc.video.services.vbdb.Refs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HdrezkaFilmDetails extends HdrezkaFilm implements FilmWithRefs {

    private String worldArtId;
    private String kpId;
    private String imdbId;
    private String description;
    private ArrayList<String> screenshots = new ArrayList<>();
    private String trailer;
    private KPRatings ratings;
    private String duration;
    private ShowStatus showStatus;
    private ArrayList<FilmRef> directors = new ArrayList<>();
    private ArrayList<FilmRef> actors = new ArrayList<>();
    private ArrayList<FilmRef> genres = new ArrayList<>();
    private ArrayList<FilmRef> countries = new ArrayList<>();
    /**
     * Translations keyed by string. getTranslations returns this same map, so callers add entries
     * to it directly.
     */
    private Map<String, RezkaTranslation> translations = new HashMap<>();
    private int ageRating = 0;
    /**
     * Starts as an empty Refs. isAnime and isSerial read it without a null check, so it must be
     * non-null whenever they are called.
     */
    private Refs refs = new Refs();
    private String type;

    @Override
    public ArrayList<FilmRef> getActors() {
        return actors;
    }

    @Override
    public int getAgeRating() {
        return ageRating;
    }

    public ArrayList<FilmRef> getCountries() {
        return countries;
    }

    @Override
    public String getCountry() {
        return FilmRef.asString(getCountries());
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public ArrayList<FilmRef> getDirectors() {
        return directors;
    }

    @Override
    public String getDuration() {
        // A runtime from refs is preferred unless it is empty or "0". For example, a runtime of
        // "0" falls back to the locally stored duration.
        if (getRefs() != null && !TextUtils.isEmpty(getRefs().runtime) && !"0".equalsIgnoreCase(getRefs().runtime)) {
            return getRefs().runtime;
        } else {
            return duration;
        }
    }

    @Override
    public String getGenre() {
        return FilmRef.asString(getGenres());
    }

    public ArrayList<FilmRef> getGenres() {
        return genres;
    }

    public String getIMDBId() {
        // The own IMDB id wins when it is set. When it is empty and refs is null, the empty value
        // itself is returned.
        if (TextUtils.isEmpty(imdbId) && refs != null) {
            return refs.imdb;
        } else
            return imdbId;
    }

    @Override
    public String getKPId() {
        // Returns null only when kpId is empty and refs is null. Otherwise refs.kp may still be
        // null or empty.
        if (!TextUtils.isEmpty(kpId)) {
            return kpId;
        } else if (refs != null) {
            return refs.kp;
        }
        return null;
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

    @Override
    public ShowStatus getShowStatus() {
        return showStatus;
    }

    public String getTrailerUrl() {
        return trailer;
    }

    public Map<String, RezkaTranslation> getTranslations() {
        return translations;
    }

    public String getType() {
        return type;
    }

    public String getWorldArtId() {
        if (TextUtils.isEmpty(worldArtId) && refs != null) {
            return refs.world_art_id;
        } else {
            return worldArtId;
        }
    }

    @Override
    public boolean isAnime() {
        // Either the refs flag or "аниме" in the lower-cased joined genre string marks the title
        // as anime.
        if (refs.anime) {
            return true;
        }
        return getGenre().toLowerCase().contains("аниме");
    }

    @Override
    public boolean isSerial() {
        // A non-empty type decides on its own: only "series" gives true, and any other type gives
        // false even if refs.serial is set. Without a type, the order is the refs flag, then a
        // show status with a last season above 0, then the parent's URL and genre check. That
        // check reads the genre from the FilmRef list through the overridden getGenre.
        if (!TextUtils.isEmpty(type)) {
            return "series".equalsIgnoreCase(type);
        } else if (refs.serial) {
            return true;
        } else if (showStatus != null && showStatus.getLastSeason() > 0) {
            return true;
        } else {
            return super.isSerial();
        }
    }

    public void setAgeRating(int ageRating) {
        this.ageRating = ageRating;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setIMDBId(String imdbId) {
        this.imdbId = imdbId;
    }

    @Override
    public void setKPId(String kpId) {
        this.kpId = kpId;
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

    public void setTrailerUrl(String url) {
        this.trailer = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWorldArtId(String worldArtId) {
        this.worldArtId = worldArtId;
    }
}

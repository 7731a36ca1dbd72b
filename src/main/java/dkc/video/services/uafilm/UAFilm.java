/*
 * Film record set to source id 24 that adds detail fields, reference lists and screenshots. The
 * inherited country and genre values are built by joining the country and genre lists through
 * FilmRef.asString. The year comes from the first year entry, and the id is filled in lazily from
 * the URL when it is empty. The lists are created empty and returned directly, so callers fill
 * them by adding to the returned lists.
 */
package dkc.video.services.uafilm;

import android.text.TextUtils;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmRef;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UAFilm extends Film {
    private boolean isSerial = false;
    private String ageRating;
    private String bgImage;
    private String duration;
    private String rating;
    private String audio;
    private String quality;
    private String status;
    /**
     * The lists start empty rather than null, so the derived getters and callers can use them
     * without a null check.
     */
    private ArrayList<FilmRef> genres = new ArrayList<>();
    private ArrayList<FilmRef> countries = new ArrayList<>();
    private ArrayList<FilmRef> years = new ArrayList<>();
    private ArrayList<FilmRef> actors = new ArrayList<>();
    private ArrayList<FilmRef> directors = new ArrayList<>();
    private ArrayList<String> screens = new ArrayList<>();

    public UAFilm() {
        setSourceId(24);
    }

    public ArrayList<FilmRef> getActors() {
        return actors;
    }

    public String getAgeRating() {
        return ageRating;
    }

    public String getAudio() {
        return audio;
    }

    public String getBgImage() {
        return bgImage;
    }

    public ArrayList<FilmRef> getCountries() {
        return countries;
    }

    @Override
    public String getCountry() {
        return FilmRef.asString(countries);
    }

    public ArrayList<FilmRef> getDirectors() {
        return directors;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public String getGenre() {
        return FilmRef.asString(genres);
    }

    public ArrayList<FilmRef> getGenres() {
        return genres;
    }

    @Override
    public String getId() {
        // On a call where the inherited id is empty and a URL exists, the id is derived from the
        // URL and stored, and later calls return the stored value. If the URL has no match, an
        // empty id is stored and the derivation is tried again on the next call.
        if (TextUtils.isEmpty(super.getId()) && !TextUtils.isEmpty(getUrl())) {
            setId(getIdFromUrl(getUrl()));
        }
        return super.getId();
    }

    public static String getIdFromUrl(String url) {
        // Finds the first run of digits between a slash and a hyphen; for example
        // "/films/12345-some-title" yields "12345". Returns "" for null, empty or non-matching
        // input.
        if (!TextUtils.isEmpty(url)) {
            Pattern idPat = Pattern.compile("\\/(\\d+)-",
                    Pattern.DOTALL);
            Matcher matcher = idPat.matcher(url);
            if (matcher.find())
                return matcher.group(1);
        }
        return "";
    }

    public String getQuality() {
        return quality;
    }

    public String getRating() {
        return rating;
    }

    public ArrayList<String> getScreens() {
        return screens;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String getYear() {
        // Only the first year entry's name is used, or "" when the list is empty.
        return years.size() > 0 ? years.get(0).getName() : "";
    }

    public ArrayList<FilmRef> getYears() {
        return years;
    }

    public boolean isSerial() {
        return isSerial;
    }

    public void setAgeRating(String ageRating) {
        this.ageRating = ageRating;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setSerial(boolean serial) {
        isSerial = serial;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

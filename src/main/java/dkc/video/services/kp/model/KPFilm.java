package dkc.video.services.kp.model;

import dkc.video.services.VideoUtils;
import dkc.video.services.entities.Film;
import dkc.video.services.kp.KPUrlUtils;

import java.util.ArrayList;

/**
 * A Kinopoisk title as the film lists show it (source id 15), built from the app API's film info.
 */
public class KPFilm extends Film {
    private KPRatings ratings;
    private ArrayList<String> screenshots = new ArrayList<>();
    private int ageRating = 0;
    private boolean serial = false;

    public KPFilm() {
        super();
        setSourceId(15);
    }

    /**
     * A null info leaves the film empty. Full film info also brings its stills and age limit.
     */
    public KPFilm(KPFilmInfoBase info) {
        this();
        if (info != null) {
            setId(info.getFilmId());
            setName(info.getTitle());
            setOriginalName(info.nameEN);
            setYear(info.getYears());
            setCountry(info.country);
            setGenre(info.genre);
            setPoster(info.getPoster());
            setUrl(KPUrlUtils.buildFilmPageUrl(info.getFilmId()));
            setSerial(info.isSerial());
            KPRatings.KPRating kp = KPRatings.KPRating.parseRating(info.rating, info.ratingVoteCount);
            if (kp != null) {
                ratings = new KPRatings();
                ratings.filmId = info.getFilmId();
                ratings.kp_rating = kp;
            }
            if (info instanceof KPFilmInfo) {
                KPFilmInfo fi = (KPFilmInfo) info;
                setAgeRating(VideoUtils.getAgeRating(fi.ratingAgeLimits));
                if (fi.gallery != null) {
                    for (KPImage image : fi.gallery)
                        screenshots.add(image.getImageUrl());
                }
            }
        }
    }

    public int getAgeRating() {
        return ageRating;
    }

    public KPRatings getRatings() {
        return ratings;
    }

    public ArrayList<String> getScreenshots() {
        return screenshots;
    }

    public boolean isSerial() {
        return serial;
    }

    public void setAgeRating(int ageRating) {
        this.ageRating = ageRating;
    }

    public void setRatings(KPRatings ratings) {
        this.ratings = ratings;
    }

    public void setSerial(boolean serial) {
        this.serial = serial;
    }
}

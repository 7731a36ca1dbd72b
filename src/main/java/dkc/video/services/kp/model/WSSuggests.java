/*
 * Holds a Gson-mapped search suggestion response and flattens it into KPFilmInfo records.
 * getFilmSuggestions adds the top result first and then each movie in order, skipping entries that
 * yield no info. A missing suggest, top or movies part gives fewer entries or an empty list, never
 * null.
 */
package dkc.video.services.kp.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WSSuggests implements Serializable {
    public Suggest suggest;

    public List<KPFilmInfo> getFilmSuggestions() {
        List<KPFilmInfo> result = new ArrayList<>();
        if (suggest != null && suggest.top != null) {
            if (suggest.top.topResult != null) {
                KPFilmInfo info = suggest.top.topResult.getFilmInfo();
                if (info != null)
                    result.add(info);
            }
            if (suggest.top.movies != null) {
                for (SuggObj movie : suggest.top.movies) {
                    KPFilmInfo info = movie.getFilmInfo();
                    if (info != null)
                        result.add(info);
                }
            }
        }
        return result;
    }

    public static class Suggest implements Serializable {
        public TopSuggest top;
    }

    public static class TopSuggest implements Serializable {
        public SuggObj topResult;
        public List<SuggObj> movies;
    }

    public static class SuggObj implements Serializable {
        public MovieObj global;

        public MovieObj movie;

        /**
         * Prefers the global object over the movie object and returns null when both are missing.
         */
        public KPFilmInfo getFilmInfo() {
            MovieObj mo = global;
            if (mo == null)
                mo = movie;
            if (mo != null) {
                KPFilmInfo result = new KPFilmInfo();
                // A primitive id absent from the JSON stays 0 and becomes "0".
                result.id = Long.toString(mo.id);
                if (mo.title != null) {
                    result.nameRU = mo.title.russian;
                    result.nameEN = mo.title.original;
                }
                // A typename containing "film" in any case gives KPFilm, otherwise one containing
                // "series" gives KPSerial, and anything else leaves type null. For example
                // "TvSeries" gives KPSerial, and a name containing both words counts as a film.
                if (mo.typename != null) {
                    if (mo.typename.toLowerCase().contains("film"))
                        result.type = "KPFilm";
                    else if (mo.typename.toLowerCase().contains("series"))
                        result.type = "KPSerial";
                }
                // serial is true only when the type was set to KPSerial just above.
                result.serial = "KPSerial".equalsIgnoreCase(result.type);
                // The production year wins. Otherwise the start of the first release-year range is
                // used, and with neither the year stays null.
                if (!TextUtils.isEmpty(mo.productionYear))
                    result.year = mo.productionYear;
                else if (mo.releaseYears != null && mo.releaseYears.length > 0) {
                    result.year = mo.releaseYears[0].start;
                }
                // The rating is copied only when it is active and non-empty; otherwise it stays
                // null.
                if (mo.rating != null && mo.rating.kinopoisk != null &&
                        mo.rating.kinopoisk.isActive && !TextUtils.isEmpty(mo.rating.kinopoisk.value)) {
                    result.rating = mo.rating.kinopoisk.value;
                }
                return result;
            }
            return null;
        }
    }

    public static class MovieObj implements Serializable {
        public long id;
        public String type;
        public String productionYear;
        public Years[] releaseYears;
        /**
         * Reads the JSON key "__typename".
         */
        @SerializedName("__typename")
        public String typename;
        public Ratings rating;
        public Title title;
    }

    public static class Ratings implements Serializable {
        public Rating kinopoisk;
    }

    public static class Rating implements Serializable {
        public boolean isActive;
        public String value;
    }

    public static class Years implements Serializable {
        public String start;
        public String end;
    }

    public static class Title implements Serializable {
        public String russian;
        public String original;
    }


}

/*
 * Holds one film entry's raw string fields and copies them onto a FilmixFilm. toFilmixFilm drops
 * entries without a year, creates a FilmixFilmA and passes it to fillFilmixInfo, which sets id,
 * names, quality, poster, cast, ratings and last-episode text. The page URL is built from
 * getCategoryId, which maps the numeric section to a path segment.
 */
package dkc.video.services.filmix.model;

import android.text.Html;
import android.text.TextUtils;

import dkc.video.services.filmix.FilmixFilm;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.filmix.converters.ItemsListConverter;
import dkc.video.services.filmix.model.vidapi.FilmixFilmA;

import java.io.Serializable;

public class AnApiFilm implements Serializable {
    public String id;
    public String section;
    public String title;
    public String original_title;
    public String alt_name;
    public String date;
    public String date_atom;
    public String quality;
    public String rating;
    public String poster;
    public String year;
    public boolean watch_later;
    public String[] actors;
    public LastEpisode last_episode;
    public boolean favorited;
    public SerialStats serial_stats;

    /**
     * Fills the given film in place and returns it. Returns null when film is null or id is empty,
     * and in that case sets nothing. Subclasses call it with their own film type.
     */
    protected FilmixFilm fillFilmixInfo(FilmixFilm film) {
        if (film != null) {
            if (TextUtils.isEmpty(id)) {
                return null;
            }
            film.setId(id);
            film.setUpdated(FilmixUtils.parseDate(date_atom));
            film.setName(Html.fromHtml(title).toString());
            // The original name is kept only when present and different from the title ignoring
            // case, so "Matrix" against "matrix" leaves it unset.
            if (!TextUtils.isEmpty(original_title) && !original_title.equalsIgnoreCase(title))
                film.setOriginalName(Html.fromHtml(original_title).toString());
            film.setYear(year);
            film.setQuality(ItemsListConverter.trimOrEmpty(quality));
            // Only a digits-only section on a FilmixFilmA sets the category, prefixed with "s":
            // section "7" gives "s7".
            if (!TextUtils.isEmpty(section) && TextUtils.isDigitsOnly(section) && film instanceof FilmixFilmA) {
                ((FilmixFilmA)film).setFXCategory("s" + section);
            }
            film.setPoster(poster);
            film.setUrl(String.format("https://filmix.ac/%s/%s-%s.html", getCategoryId(), id, alt_name));
            if (actors != null) {
                film.setCast(TextUtils.join(", ", actors));
            }
            // A leading minus marks a negative rating: "-12" calls setRateNeg(12) and "12" calls
            // setRatePos(12), while values such as "1.5" or "--3" set neither. The minus is
            // removed from the rating field itself, so later reads see the unsigned value.
            if (!TextUtils.isEmpty(rating)) {
                boolean rPos = !rating.startsWith("-");
                if (!rPos) {
                    rating = rating.substring(1);
                }
                if (!TextUtils.isEmpty(rating) && TextUtils.isDigitsOnly(rating)) {
                    int rate = Integer.parseInt(rating);
                    if (rPos) {
                        film.setRatePos(rate);
                    } else {
                        film.setRateNeg(rate);
                    }
                }
            }
            final LastEpisode episode = last_episode;
            // Added info reads like "5 серия (2 сезон)", followed by " - " and the translation as
            // plain text when a translation is given.
            if (episode != null && !TextUtils.isEmpty(episode.episode)) {
                film.setAddedInfo(String.format("%s серия (%s сезон)", last_episode.episode, last_episode.season));
                if (!TextUtils.isEmpty(last_episode.translation)) {
                    film.setAddedInfo(film.getAddedInfo() + " - " + Html.fromHtml(last_episode.translation).toString());
                }
            }
            return film;
        }
        return null;
    }

    /**
     * Null, unknown or any other section falls back to "filmy".
     */
    public String getCategoryId() {
        // Filmix: 7 - Сериалы, 14 - мультфильмы, 93 - мультсериалы
        return "7".equalsIgnoreCase(section) ? "serials" :
                "14".equalsIgnoreCase(section) ? "multfilms" :
                "93".equalsIgnoreCase(section) ? "multserialy" :
                "filmy"
        ;
    }

    /**
     * Returns null for an empty year, and also for an empty id through fillFilmixInfo.
     */
    public FilmixFilm toFilmixFilm() {
        if (TextUtils.isEmpty(year)) {
            return null;
        }
        return fillFilmixInfo(new FilmixFilmA());
    }

    public static class SerialStats implements Serializable {
        public String post_id;
        public String status;
        public String status_text;
        public String comment;
    }

    /**
     * fillFilmixInfo reads episode, season and translation from this object.
     */
    public static class LastEpisode implements Serializable {
        public String post_id;
        public String episode;
        public String season;
        public String translation;
        public String date;
    }

}

/*
 * Holds the fields of one Filmix film entry and copies them into a FilmixFilm. toFilmixFilm
 * creates a FilmixFilmA and passes it to fillFilmixInfo, which fills names, year, quality, poster,
 * URL, genres, countries, votes, ratings and latest-episode text. Subclasses override
 * fillFilmixInfo and call this version first, then add their own fields. isShow judges from the
 * episode objects or the category code whether the entry is a series.
 */
package dkc.video.services.filmix.model.vidapi;

import android.text.Html;
import android.text.TextUtils;

import dkc.video.services.VideoUtils;
import dkc.video.services.filmix.FilmixFilm;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.filmix.converters.QualityConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FXBaseFilm implements Serializable {
    public String id;
    public String title;
    public String original_title;
    public String year;
    public String quality;
    public String category;
    public String poster;
    public int votesNeg;
    public int votesPos;
    public float ratingKinopoisk;
    public float ratingImdb;
    public float ratingKinopoiskImdb;
    public String updated;
    public FXMaxEp max_episode;
    public FXLastEp last_episode;
    public List<FXFilmRef> genres;
    public List<FXFilmRef> actors;
    public List<FXFilmRef> countries;

    /**
     * Maps a category code to the URL path segment, ignoring case: "S7" gives "serials", "s14"
     * gives "multfilms", "s93" or "s714" give "multserialy". Any other code, including null, falls
     * through to "filmy", because equalsIgnoreCase returns false for null.
     */
    static String getCategoryId(String category) {
        return "s7".equalsIgnoreCase(category) ?
                "serials" :
                "s14".equalsIgnoreCase(category) ?
                        "multfilms" :
                        "s93".equalsIgnoreCase(category) ||
                                "s714".equalsIgnoreCase(category) ?
                                "multserialy" :
                                "filmy";
    }

    protected FilmixFilm fillFilmixInfo(FilmixFilm film) {
        // A null target or an empty id returns the argument untouched, so callers get back an
        // unfilled object rather than null.
        if (film == null || TextUtils.isEmpty(this.id)) return film;
        film.setId(this.id);
        film.setUpdated(FilmixUtils.parseDate(this.updated));
        // The title is HTML-decoded, trimmed, and then Java escape sequences in it are unescaped.
        film.setName(VideoUtils.unescapeJava(
                Html.fromHtml(this.title).toString().trim()));
        // The original name is stored only when it differs from the title ignoring case, so an
        // identical original title leaves it unset.
        if (!TextUtils.isEmpty(original_title) && !original_title.equalsIgnoreCase(title))
            film.setOriginalName(VideoUtils.unescapeJava(
                    Html.fromHtml(this.original_title).toString()).trim());
        if (!TextUtils.isEmpty(this.year))
            film.setYear(this.year);
        film.setQuality(QualityConverter.convertQuality(this.quality));
        film.setPoster(this.poster);

        if (!TextUtils.isEmpty(this.category) && (film instanceof FilmixFilmA))
            ((FilmixFilmA) film).setFXCategory(category);
        film.setUrl(String.format("https://filmix.ac/%s/%s-%s.html",
                getCategoryId(category), id, "film"));

        // Genres with an empty name are skipped, and the rest must pass FilmixFilm.checkGenre
        // before being joined with ", ".
        if (genres != null) {
            List<String> genreList = new ArrayList<>();
            for (FXFilmRef s : genres) {
                if (TextUtils.isEmpty(s.name)) continue;
                String g = s.toString();
                if (FilmixFilm.checkGenre(film, g)) genreList.add(g);
            }
            film.setGenre(TextUtils.join(", ", genreList));
        }

        // TextUtils.join uses each FXFilmRef's toString for the country text.
        if (countries != null)
            film.setCountry(TextUtils.join(", ", countries));

        // Zero or negative vote counts leave the film's existing values unchanged.
        if (votesNeg > 0)
            film.setRateNeg(votesNeg);
        if (votesPos > 0)
            film.setRatePos(votesPos);

        if (film instanceof FilmixFilmA) {
            if (this.ratingKinopoisk > 0f)
                ((FilmixFilmA) film).setKpRating(this.ratingKinopoisk);
            // When ratingImdb is not positive, ratingKinopoiskImdb stands in as the IMDb rating.
            if (this.ratingImdb > 0f)
                ((FilmixFilmA) film).setImdbRating(this.ratingImdb);
            else if (this.ratingKinopoiskImdb > 0f)
                ((FilmixFilmA) film).setImdbRating(this.ratingKinopoiskImdb);

            if (max_episode != null)
                ((FilmixFilmA) film).setMaxEp(max_episode);
        }

        // Example: episode 5 of season 2 gives "5 серия (2 сезон)", followed by " - " and the
        // HTML-decoded translation when one is present. Episode numbers of 0 or less add nothing.
        if (last_episode != null && last_episode.getEpisodeNum() > 0) {
            if (film instanceof FilmixFilmA)
                ((FilmixFilmA) film).setLastEp(last_episode);

            film.setAddedInfo(String.format("%d серия (%d сезон)",
                    last_episode.getEpisodeNum(), last_episode.season));

            if (!TextUtils.isEmpty(last_episode.translation))
                film.setAddedInfo(film.getAddedInfo() + " " +
                        "- " + Html.fromHtml(last_episode.translation).toString());
        }
        return film;
    }

    /**
     * Category "s14" maps to cartoons and is not listed here, so such an entry is a show only when
     * it carries an episode object.
     */
    public boolean isShow() {
        return last_episode != null || max_episode != null ||
                "s7".equalsIgnoreCase(category) || "s93".equalsIgnoreCase(category) ||
                "s714".equalsIgnoreCase(category);
    }

    public FilmixFilm toFilmixFilm() {
        // Entries with an empty year are not converted and yield null.
        if (TextUtils.isEmpty(this.year)) return null;
        return fillFilmixInfo(new FilmixFilmA());
    }
}

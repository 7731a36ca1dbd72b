/*
 * Extends the base film entry with detail fields and fills a FilmixFilmDetails with them. The
 * overriding fillFilmixInfo runs the base filling first. When the target is a details object, it
 * then adds the Kinopoisk id, category id, age rating, normalized URL, description, actor and
 * director refs, a KPRatings block, finished or paused flags and a show status.
 * toFilmixFilmDetails creates the FilmixFilmDetailsA target and returns null when the year is
 * empty.
 */
package dkc.video.services.filmix.model.vidapi;

import android.text.Html;
import android.text.TextUtils;

import dkc.video.services.VideoUtils;
import dkc.video.services.entities.FilmRef;
import dkc.video.services.entities.ShowStatus;
import dkc.video.services.filmix.FilmixFilm;
import dkc.video.services.filmix.FilmixFilmDetails;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.kp.model.KPRatings;

import java.io.Serializable;
import java.util.List;

public class FXFimDetails extends FXBaseFilm {
    public String idKinopoisk;
    public List<FXFilmRef> directors;
    public int duration;
    public String slogan;
    public String short_story;
    public long votesImdb;
    public long votesKinopoisk;
    public String mpaa;
    public FXShowStatus status;
    public String url;

    /**
     * Holds the show's status code; below, "2" marks it finished and "3" paused.
     */
    public static class FXShowStatus implements Serializable {
        public String status;
        public String status_text;
        public String comment;
    }

    @Override
    protected FilmixFilm fillFilmixInfo(FilmixFilm film) {
        // This repeats the base guard so the details steps are skipped too, not only the base
        // filling.
        if (film == null || TextUtils.isEmpty(this.id)) return film;

        super.fillFilmixInfo(film);

        if (film instanceof FilmixFilmDetails) {
            FilmixFilmDetails details = (FilmixFilmDetails) film;
            // A Kinopoisk id of "0" counts as missing.
            if (!TextUtils.isEmpty(this.idKinopoisk) && !"0".equalsIgnoreCase(this.idKinopoisk))
                details.setKPId(this.idKinopoisk);
            // The category id uses the same mapping as the URL path segment built in the base
            // class.
            if (!TextUtils.isEmpty(this.category) && (film instanceof FilmixFilmDetailsA)) {
                ((FilmixFilmDetailsA)film).setFXCategory(category);
                ((FilmixFilmDetailsA)film).setCategoryId(getCategoryId(this.category));
            }

            details.setAgeRating(VideoUtils.getAgeRating(this.mpaa));

            // This replaces the URL built by the base class with the normalized value of this
            // entry's url field.
            details.setUrl(FilmixUtils.normalizeUrl(this.url));

            details.setDescription(VideoUtils.unescapeJava(
                    Html.fromHtml(this.short_story).toString()));

            if (this.actors != null) {
                for (FXFilmRef ref : this.actors) {
                    // Refs whose id is the string "null" are skipped. The key is the trimmed,
                    // lower-cased id, and the name is trimmed before it is HTML-decoded.
                    if ("null".equalsIgnoreCase(ref.id)) continue;
                    FilmRef actor = new FilmRef();
                    actor.setName(VideoUtils.unescapeJava(
                            Html.fromHtml(ref.name.trim()).toString()));
                    actor.setKey(ref.id.trim().toLowerCase());
                    actor.setType("actor");
                    details.getActors().add(actor);
                }
            }
            if (this.directors != null) {
                for (FXFilmRef ref : this.directors) {
                    FilmRef director = new FilmRef();
                    if ("null".equalsIgnoreCase(ref.id)) continue;
                    director.setName(VideoUtils.unescapeJava(
                            Html.fromHtml(ref.name.trim()).toString()));
                    director.setKey(ref.id.trim().toLowerCase());
                    director.setType("director");
                    details.getDirectors().add(director);
                }
            }

            // Each KPRating is created only for a positive rating. IMDb votes come from votesImdb,
            // Kinopoisk votes from votesKinopoisk.
            KPRatings ratings = new KPRatings();
            ratings.filmId = this.id;
            if (ratingImdb > 0f) {
                KPRatings.KPRating rimdb = new KPRatings.KPRating();
                rimdb.rating = Float.toString(ratingImdb);
                rimdb.votes = votesImdb;
                ratings.imdb_rating = rimdb;
            }
            // This is used only when ratingImdb is not positive and carries the Kinopoisk vote count.
            else if (ratingKinopoiskImdb > 0f) {
                KPRatings.KPRating rimdb = new KPRatings.KPRating();
                rimdb.rating = Float.toString(ratingKinopoiskImdb);
                rimdb.votes = votesKinopoisk;
                ratings.imdb_rating = rimdb;
            }
            if (ratingKinopoisk > 0f) {
                KPRatings.KPRating rkp = new KPRatings.KPRating();
                rkp.rating = Float.toString(ratingKinopoisk);
                rkp.votes = votesKinopoisk;
                ratings.kp_rating = rkp;
            }
            details.setRatings(ratings);

            if (this.status != null && !TextUtils.isEmpty(status.status)) {
                // Both flags are written whenever a status is present, so "2" sets finished to
                // true and paused to false.
                details.setFinished("2".equalsIgnoreCase(status.status));
                details.setPaused("3".equalsIgnoreCase(status.status));
            }

            // max_episode takes precedence over last_episode for the last season and episode.
            if (max_episode != null) {
                ShowStatus s = new ShowStatus();
                s.setLastSeason(max_episode.season);
                s.setLastEpisode(max_episode.getEpisodeNum());
                details.setShowStatus(s);
            } else if (last_episode != null) {
                ShowStatus s = new ShowStatus();
                s.setLastSeason(last_episode.season);
                s.setLastEpisode(last_episode.getEpisodeNum());
                details.setShowStatus(s);
            }
        }

        // The cast string is set for any film type, not only details targets.
        if (this.actors != null)
            film.setCast(TextUtils.join(", ", this.actors));

        return film;
    }

    public FilmixFilmDetailsA toFilmixFilmDetails() {
        if (TextUtils.isEmpty(this.year)) return null;
        // The cast holds because fillFilmixInfo returns the same object it was given.
        return (FilmixFilmDetailsA) fillFilmixInfo(new FilmixFilmDetailsA());
    }

}

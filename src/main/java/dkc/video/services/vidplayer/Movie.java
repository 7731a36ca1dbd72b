/*
 * Holds one film record decoded from a JSON response and converts it into the app's KPFilmDetails.
 * The conversion copies ids and text fields, splits the comma-separated director and actor lists
 * into FilmRef entries, and turns the integer ratings into KPRatings.
 */
package dkc.video.services.vidplayer;

import dkc.video.services.entities.FilmRef;
import dkc.video.services.kp.model.KPFilmDetails;
import dkc.video.services.kp.model.KPRatings;

import java.io.Serializable;

public class Movie implements Serializable {
    public long kp_id;
    public String tmdb_id;
    public String imdb_id;
    public String wa_id;
    /**
     * getFilmDetails treats the value 1 as a series and every other value as a film.
     */
    public int type;
    public String year;
    public String genres;
    public String directors;
    public String actors;
    public String title_en;
    public String title_ru;
    public String countries;
    public int kp_rating;
    public long kp_vote;
    public int imdb_rating;
    public long imdb_vote;
    public String description;

    public KPFilmDetails getFilmDetails() {
        KPFilmDetails film = new KPFilmDetails();
        film.setKPId(Long.toString(kp_id));
        film.setSerial(type == 1);
        film.setName(title_ru);
        film.setOriginalName(title_en);
        film.setYear(year);
        film.setCountry(countries);
        film.setGenre(genres);
        // Pieces are trimmed and blank ones are skipped, so "A, ,B," yields two directors, A and
        // B.
        String[] directors = this.directors.split(",");
        for (String d : directors) {
            if (d.trim().length() > 0) {
                FilmRef person = new FilmRef(d.trim());
                person.setType("director");
                film.getDirectors().add(person);
            }
        }
        String[] actors = this.actors.split(",");
        for (String a : actors) {
            if (a.trim().length() > 0) {
                FilmRef actor = new FilmRef(a.trim());
                actor.setType("actor");
                film.getActors().add(actor);
            }
        }
        // Ratings come as integers scaled by ten
        KPRatings ratings = new KPRatings();
        // For example, kp_rating 74 with kp_vote 1200 becomes a 7.4 rating with 1200 votes; a
        // score of zero or below is dropped.
        if (kp_rating > 0)
            ratings.kp_rating = new KPRatings.KPRating((float) kp_rating / 10, kp_vote);
        if (imdb_rating > 0)
            ratings.imdb_rating = new KPRatings.KPRating((float) imdb_rating / 10, imdb_vote);
        // Ratings are attached only when at least one of the two scores is positive.
        if (ratings.kp_rating != null || ratings.imdb_rating != null)
            film.setRatings(ratings);
        film.setDescription(description);
        return film;
    }
}

/*
 * Extends the film entry with detail fields and turns it into a FilmixFilmDetailsAn through
 * toFilmDetails, which first runs the shared fillFilmixInfo and then adds duration, description,
 * people, country, genres, ratings, similar films and category. Player links are resolved through
 * the VideoLink classes, which keep http URLs and otherwise pass the text to
 * FilmixLinkDecoder.decodeSubstitutedBase64. The trailer is picked from the decoded stream list.
 * The playlist JSON, nested season to translation to episodes, is walked into EpisodeLink objects
 * that addEpisodeLink groups per translation while tracking the latest season and episode in the
 * show status.
 */
package dkc.video.services.filmix.model;

import android.text.Html;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dkc.video.services.entities.FilmRef;
import dkc.video.services.entities.ShowStatus;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.filmix.FilmixFilm;
import dkc.video.services.filmix.FilmixFilmDetailsAn;
import dkc.video.services.filmix.FilmixLinkDecoder;
import dkc.video.services.kp.model.KPRatings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AnApiFilmDetails extends AnApiFilm {
    public String short_story;
    public String rip;
    public String imdb_rating;
    public String imdb_votes;
    public String kp_rating;
    public String kp_votes;
    public int duration;
    public String[] directors;
    public String[] countries;
    public String[] categories;
    public PlayerLinks player_links;
    public AnApiFilm[] relates;

    /**
     * playlist stays raw JSON because its episodes node may be an object keyed by episode number
     * or an array, and toFilmDetails handles both.
     */
    public static class PlayerLinks implements Serializable {
        public MovieLink[] movie;
        public MovieLink[] trailer;
        public JsonElement playlist;
    }

    public static class VideoLink implements Serializable {
        public String link;

        /**
         * Links already starting with "http" are returned as they are; empty, null or other text
         * goes to the decoder.
         */
        public String getVideoLink() {
            return !TextUtils.isEmpty(link) && link.startsWith("http")
                    ? link
                    : FilmixLinkDecoder.decodeSubstitutedBase64(link);
        }
    }

    public static class MovieLink extends VideoLink {
        public String translation;
    }

    /**
     * qualities fill the "%s" placeholder of the decoded link.
     */
    public static class EpisodeLink extends VideoLink {
        public int season;
        public int episode;
        public int[] qualities;

        @Override
        public String getVideoLink() {
            if (!TextUtils.isEmpty(link) && link.startsWith("http")) {
                return link;
            }
            String link = FilmixLinkDecoder.decodeSubstitutedBase64(this.link);
            // Example: qualities {480, 720} give "[,480,720]", since a comma comes before every
            // entry, and every "%s" in the link is replaced by that text. Without qualities the
            // placeholder is left in place.
            if (!TextUtils.isEmpty(link) && qualities != null && qualities.length > 0) {
                StringBuilder q = new StringBuilder("[");
                for (int quality : qualities) {
                    q.append(",");
                    q.append(Integer.toString(quality));
                }
                q.append("]");
                link = link.replace("%s", q.toString());
            }
            return link;
        }

    }

    public FilmixFilmDetailsAn toFilmDetails() {
        FilmixFilmDetailsAn film = new FilmixFilmDetailsAn();
        // The return value is ignored, so an empty id leaves the film with only the fields set
        // below.
        fillFilmixInfo(film);
        if (duration > 0)
            film.setDuration(Integer.toString(duration));
        if (!TextUtils.isEmpty(short_story)) {
            film.setDescription(Html.fromHtml(short_story).toString());
        }

        if (actors != null) {
            for (String actor : actors) {
                FilmRef ref = new FilmRef(Html.fromHtml(actor).toString());
                ref.setType("actor");
                film.getActors().add(ref);
            }
        }
        if (directors != null) {
            for (String director : directors) {
                FilmRef ref = new FilmRef(Html.fromHtml(director).toString());
                ref.setType("director");
                film.getDirectors().add(ref);
            }
        }

        if (countries != null) {
            film.setCountry(Html.fromHtml(TextUtils.join(", ", countries)).toString());
        }
        if (categories != null) {
            List<String> genres = new ArrayList<>();
            for (String category : categories) {
                // Only non-empty categories that FilmixFilm.checkGenre accepts for this film
                // become genres; if none pass, genre is set to an empty string.
                if (!TextUtils.isEmpty(category) && FilmixFilm.checkGenre(film, category)) {
                    genres.add(category);
                }
            }
            film.setGenre(TextUtils.join(", ", genres));
        }
        // A ratings object is always set, even when both ratings are empty.
        KPRatings ratings = new KPRatings();
        if (!TextUtils.isEmpty(imdb_rating))
            ratings.imdb_rating = KPRatings.KPRating.parseRating(imdb_rating, imdb_votes);
        if (!TextUtils.isEmpty(kp_rating))
            ratings.kp_rating = KPRatings.KPRating.parseRating(kp_rating, kp_votes);
        film.setRatings(ratings);
        // Related entries go through toFilmixFilm, so ones without a year or id are skipped.
        if (relates != null) {
            for (AnApiFilm r : relates) {
                FilmixFilm f = r.toFilmixFilm();
                if (f != null) {
                    film.getSimilar().add(f);
                }
            }
        }
        film.setCategoryId(getCategoryId());
        if (player_links != null) {
            if (player_links.movie != null) {
                // Each link is overwritten in place with its resolved URL. The array is shared
                // with player_links.movie, so both see the change, and a second pass leaves http
                // URLs unchanged.
                film.movie = player_links.movie;
                for (VideoLink link: film.movie) {
                    link.link = link.getVideoLink();
                }
            }
            // Only the first trailer is used. Its streams are scanned in order and the first with
            // quality at most 720 becomes the trailer URL, so streams listed as 1080, 720, 480
            // give the 720 one.
            if (player_links.trailer != null && player_links.trailer.length > 0) {
                String trailerUrl = player_links.trailer[0].getVideoLink();
                if (!TextUtils.isEmpty(trailerUrl)) {
                    List<VideoStream> streams = FilmixLinkDecoder.parseVideoStreams(trailerUrl);
                    if (streams.size() > 0) {
                        for (VideoStream stream: streams) {
                            if (stream.getQuality() > 720) continue;
                            film.setTrailerUrl(stream.getUrl());
                            break;
                        }
                    }
                }
            }
            // Expected shape: season key, then translation key, then episodes as an object keyed
            // by episode number or as an array. Season or episode keys with non-digits, and nodes
            // of other types, are skipped.
            if (player_links.playlist != null && player_links.playlist.isJsonObject()) {
                JsonObject seasons = player_links.playlist.getAsJsonObject();
                for (String s: seasons.keySet()) {
                    if (TextUtils.isDigitsOnly(s)) {
                        int season = Integer.parseInt(s);
                        JsonElement translations = seasons.get(s);
                        if (translations instanceof JsonObject) {
                            JsonObject translationsNode = translations.getAsJsonObject();
                            for (String t: translationsNode.keySet()) {
                                JsonElement episodes = translationsNode.get(t);
                                if (episodes instanceof JsonObject) {
                                    JsonObject episodesNode = episodes.getAsJsonObject();
                                    for (String e: episodesNode.keySet()) {
                                        if (TextUtils.isDigitsOnly(e)) {
                                            int episode = Integer.parseInt(e);
                                            EpisodeLink link = getEpisodeLink(episodesNode.get(e), episode, season);
                                            addEpisodeLink(film, link, t);
                                        }
                                    }
                                } else if (episodes instanceof JsonArray) {
                                    // Array episodes are numbered from 1 by position: for index 0,
                                    // eps.get(e) is read first and ++e then passes 1, which also
                                    // moves the loop forward.
                                    int e = 0;
                                    JsonArray eps = episodes.getAsJsonArray();
                                    while (e < eps.size()) {
                                        EpisodeLink link = getEpisodeLink(eps.get(e), ++e, season);
                                        addEpisodeLink(film, link, t);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return film;
    }

    /**
     * Null links, from elements that are not JSON objects or that failed to parse, are ignored.
     * The status moves forward only for a later season, or the same season with an equal or higher
     * episode, and is stored on the film only then. Links are appended to their translation's
     * list, created on first use, in walk order.
     */
    private static void addEpisodeLink(FilmixFilmDetailsAn film, EpisodeLink link, String translation) {
        if (link != null) {
            ShowStatus status = film.getShowStatus();
            if (status == null)
                status = new ShowStatus();
            if (link.season > status.getLastSeason()
                    || (link.season == status.getLastSeason() && link.episode >= status.getLastEpisode())) {
                status.setLastSeason(link.season);
                status.setLastEpisode(link.episode);
                film.setShowStatus(status);
            }
            if (!film.playlist.containsKey(translation)) {
                film.playlist.put(translation, new ArrayList<EpisodeLink>());
            }
            film.playlist.get(translation).add(link);
        }
    }

    /**
     * Builds a link only from a JSON object. Any other element, or an exception such as a
     * non-numeric quality, is logged and gives null. qualities is read before link because
     * getVideoLink uses it to fill the placeholder.
     */
    private EpisodeLink getEpisodeLink(JsonElement e, int episode, int season) {
        try {
            if (e instanceof JsonObject) {
                JsonObject l = e.getAsJsonObject();
                EpisodeLink link = new EpisodeLink();
                link.episode = episode;
                link.season = season;
                if (l.has("qualities")) {
                    JsonArray qualities = l.getAsJsonArray("qualities");
                    link.qualities = new int[qualities.size()];
                    for (int q = 0; q < qualities.size(); q++) {
                        link.qualities[q] = qualities.get(q).getAsInt();
                    }
                }
                if (l.has("link")) {
                    link.link = l.get("link").getAsString();
                    link.link = link.getVideoLink();
                }
                return link;
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return null;
    }

}

package dkc.video.services.tmdb;

import android.text.TextUtils;

import com.uwetrottmann.tmdb2.Tmdb;
import com.uwetrottmann.tmdb2.entities.BaseMovie;
import com.uwetrottmann.tmdb2.entities.BaseTvShow;
import com.uwetrottmann.tmdb2.entities.Configuration;
import com.uwetrottmann.tmdb2.entities.FindResults;
import com.uwetrottmann.tmdb2.entities.Movie;
import com.uwetrottmann.tmdb2.entities.MovieResultsPage;
import com.uwetrottmann.tmdb2.entities.TvExternalIds;
import com.uwetrottmann.tmdb2.entities.TvShow;
import com.uwetrottmann.tmdb2.entities.TvShowResultsPage;
import com.uwetrottmann.tmdb2.enumerations.ExternalSource;

import dkc.video.services.entities.Film;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;

/**
 * TMDB lookups through tmdb-java. The API key is blank, so TMDB refuses the requests; callers then
 * get an error or nothing.
 */
public class TmdbSource {
    private static final String API_KEY = "";
    private static String imagesBaseUrl;

    private final Tmdb tmdb = new Tmdb(API_KEY);
    private final String language;

    public TmdbSource() {
        this(null);
    }

    public TmdbSource(String language) {
        this.language = language;
    }

    /**
     * External ids (imdb, tvdb) of the show with this TMDB id.
     */
    public Observable<TvExternalIds> getMovie(final String tmdbId) {
        return call(new Callable<Call<TvExternalIds>>() {
            @Override
            public Call<TvExternalIds> call() {
                return tmdb.tvService().externalIds(Integer.parseInt(tmdbId), language);
            }
        });
    }

    public Observable<TMDBFilm> getTmdbFilm(final String tmdbId, boolean serial) {
        if (TextUtils.isEmpty(tmdbId)) return Observable.empty();
        if (serial)
            return call(new Callable<Call<TvShow>>() {
                @Override
                public Call<TvShow> call() {
                    return tmdb.tvService().tv(Integer.parseInt(tmdbId), language);
                }
            }).map(show -> {
                TMDBFilm film = toFilm(show);
                if (show.episode_run_time != null && show.episode_run_time.size() > 0 && show.episode_run_time.get(0) != null)
                    film.setRuntime(show.episode_run_time.get(0));
                return film;
            });
        return call(new Callable<Call<Movie>>() {
            @Override
            public Call<Movie> call() {
                return tmdb.moviesService().summary(Integer.parseInt(tmdbId), language);
            }
        }).map(movie -> {
            TMDBFilm film = toFilm(movie);
            if (movie.runtime != null) film.setRuntime(movie.runtime);
            return film;
        });
    }

    /**
     * The first movie, else the first show, that TMDB finds for an external id.
     */
    public Observable<TMDBFilm> findByExternalId(final String externalId, final ExternalSource source) {
        if (TextUtils.isEmpty(externalId)) return Observable.empty();
        return call(new Callable<Call<FindResults>>() {
            @Override
            public Call<FindResults> call() {
                return tmdb.findService().find(externalId, source, language);
            }
        }).flatMap(results -> {
            if (results.movie_results != null && results.movie_results.size() > 0)
                return Observable.just(toFilm(results.movie_results.get(0)));
            if (results.tv_results != null && results.tv_results.size() > 0)
                return Observable.just(toFilm(results.tv_results.get(0)));
            return Observable.empty();
        });
    }

    /**
     * Searches by original name (or name when there is none) and first year, and gives the first
     * result.
     */
    public Observable<TMDBFilm> findFilmByInfo(final Film film, boolean series) {
        if (film == null) return Observable.empty();
        final String query = !TextUtils.isEmpty(film.getOriginalName()) ? film.getOriginalName() : film.getName();
        if (TextUtils.isEmpty(query)) return Observable.empty();
        final Integer year = film.getFirstYear() > 0 ? film.getFirstYear() : null;
        if (series)
            return call(new Callable<Call<TvShowResultsPage>>() {
                @Override
                public Call<TvShowResultsPage> call() {
                    return tmdb.searchService().tv(query, 1, language, year);
                }
            }).flatMap(page -> first(page.results));
        return call(new Callable<Call<MovieResultsPage>>() {
            @Override
            public Call<MovieResultsPage> call() {
                return tmdb.searchService().movie(query, 1, language, null, false, year, null);
            }
        }).flatMap(page -> first(page.results));
    }

    private <T> Observable<TMDBFilm> first(List<T> results) {
        if (results == null || results.size() == 0) return Observable.empty();
        T item = results.get(0);
        return Observable.just(item instanceof BaseMovie ? toFilm((BaseMovie) item) : toFilm((BaseTvShow) item));
    }

    private TMDBFilm toFilm(BaseMovie movie) {
        TMDBFilm film = new TMDBFilm();
        film.setId(movie.id != null ? Integer.toString(movie.id) : null);
        film.setBackdrop(imageUrl(movie.backdrop_path));
        return film;
    }

    private TMDBFilm toFilm(BaseTvShow show) {
        TMDBFilm film = new TMDBFilm();
        film.setId(show.id != null ? Integer.toString(show.id) : null);
        film.setBackdrop(imageUrl(show.backdrop_path));
        return film;
    }

    /**
     * Full image URL from the images base URL TMDB's configuration gives, with the original size.
     */
    private String imageUrl(String path) {
        if (TextUtils.isEmpty(path)) return null;
        try {
            if (imagesBaseUrl == null) {
                Response<Configuration> response = tmdb.configurationService().configuration().execute();
                if (response.isSuccessful() && response.body() != null && response.body().images != null)
                    imagesBaseUrl = response.body().images.secure_base_url;
            }
        } catch (Exception ignored) {
        }
        return imagesBaseUrl != null ? imagesBaseUrl + "original" + path : null;
    }

    private static <T> Observable<T> call(final Callable<Call<T>> request) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                Response<T> response = request.call().execute();
                if (!response.isSuccessful() || response.body() == null)
                    throw new Exception("TMDB request failed: " + response.code());
                return response.body();
            }
        });
    }
}

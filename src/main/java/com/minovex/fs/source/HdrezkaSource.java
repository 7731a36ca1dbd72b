/*
 * Adapts the Hdrezka service to the VideoSource interface. Each method builds an RxJava chain over
 * HdrezkaApi or HdrezkaLoader and maps the service types into Film, FilmsPageable, FilmsResponse
 * or Suggestion lists. Empty results are filtered out, so callers see an empty Observable rather
 * than an empty list. The search, suggestion, filtered-list and by-URL methods first check
 * AppSettings.hasHdCategory and return empty when it is false. Several chains turn service errors
 * into empty completion with onErrorResumeNext, which lets FilmsLoader's switchIfEmpty fall
 * through to the next source.
 */
package com.minovex.fs.source;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.data.app.Suggestion;
import com.minovex.fs.database.FilmRefStore;
import com.minovex.fs.database.FilmRepository;
import com.minovex.fs.entities.FilmsResponse;
import com.minovex.fs.entities.RXCategory;
import com.minovex.fs.film.AppInitializer;
import com.minovex.fs.film.FilmFilter;
import com.minovex.fs.film.HdrezkaLoader;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.CategoryUtils;
import com.peldavel.conf.AppConfig;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmRef;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.FilmsPageable;
import dkc.video.services.hdrezka.Films;
import dkc.video.services.hdrezka.HdrezkaApi;
import dkc.video.services.hdrezka.HdrezkaFilm;
import dkc.video.services.hdrezka.HdrezkaFilmDetails;
import dkc.video.services.hdrezka.RezkaMediaInfo;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HdrezkaSource implements VideoSource {

    /**
     * Holds the Context weakly. Once the Context is collected, get() returns null, and that null
     * is handed to every call below that uses it.
     */
    private final WeakReference<Context> contextRef;

    public HdrezkaSource(Context context) {
        contextRef = new WeakReference<>(context);
        // Every construction runs these two calls, including each fallback instance that
        // FilmsLoader creates per request.
        AppInitializer.initFilmix(context);
        com.minovex.fs.film.FilmixSource.clearState(context);
    }

    /**
     * Maps each media info to a Suggestion tagged with getSourceId(). An empty or null original
     * name becomes an empty subtitle, and the int release year is turned into its decimal string.
     */
    private ArrayList<Suggestion> toSuggestions(List<RezkaMediaInfo> items) {
        ArrayList<Suggestion> list = new ArrayList<>();

        for (RezkaMediaInfo item : items) {
            String s = item.getName();
            String sub = !TextUtils.isEmpty(item.getOriginalName()) ? item.getOriginalName() : "";

            Suggestion sugg = new Suggestion();
            sugg.setSourceId(getSourceId());
            sugg.setName(s);
            sugg.setId(item.getId());
            sugg.setSubtitle(sub);
            sugg.setUrl(item.getUrl());
            sugg.setPoster(item.getPosterUrl());
            sugg.setYear(Integer.toString(item.getReleaseYear()));
            list.add(sugg);
        }

        return list;
    }

    @Override
    public Observable<ArrayList<Film>> getPopularFilms() {
        return new HdrezkaLoader(contextRef.get()).getWatchingFilms()
                .map(new io.reactivex.functions.Function<List<HdrezkaFilm>, ArrayList<Film>>() {
                    @Override
                    public ArrayList<Film> apply(List<HdrezkaFilm> items) throws Exception {
                        // A null list becomes empty here and the filter below then drops it, so a
                        // missing or empty watching list completes the Observable without an item.
                        if (items == null) return new ArrayList<>();
                        return new ArrayList<>(items);
                    }
                }).filter(new io.reactivex.functions.Predicate<ArrayList<Film>>() {
                    @Override
                    public boolean test(ArrayList<Film> items) throws Exception {
                        return items != null && items.size() > 0;
                    }
                });
    }

    @Override
    public Observable<FilmsPageable> getFilteredFilms(int categoryId, ArrayList<FilmRef> keys, int page) {
        if (!AppSettings.hasHdCategory(contextRef.get())) return Observable.empty();

        try {
            // A category of another type throws here, and the catch below turns that into Observable.empty().
            RXCategory filmixCat = (RXCategory) CategoryUtils.findCategoryById(categoryId, CategoryUtils.getSimpleCategories(contextRef.get()));
            if (filmixCat == null) return Observable.empty();

            String sort = AppSettings.getItemsSort(contextRef.get());
            String cat = "new";
            // Maps the app's sort setting to an Hdrezka sorting: rating, imdb or kinopoisk give
            // "best", popularity gives "popular", and new gives "last". Anything else, including
            // null, gives "watching".
            String sorting = "rating".equalsIgnoreCase(sort) || "imdb".equalsIgnoreCase(sort)
                    || "kinopoisk".equalsIgnoreCase(sort) ? "best" : "popularity".equalsIgnoreCase(sort) ? "popular"
                    : "new".equalsIgnoreCase(sort) ? "last" : "watching";
            String country = "";
            String genre = "";

            // Keys are applied in order, so a later key of the same type overwrites an earlier
            // one. A "year" key forces "best" sorting and a "country" key forces "last", and
            // whichever of these comes last decides the sorting.
            if (keys != null && keys.size() > 0) {
                for (FilmRef key : keys) {
                    if ("year".equalsIgnoreCase(key.getType())) {
                        country = key.getKey();
                        sorting = "best";
                    } else if ("country".equalsIgnoreCase(key.getType())) {
                        country = key.getKey();
                        sorting = "last";
                    } else if ("genre".equalsIgnoreCase(key.getType()))
                        genre = key.getKey();
                }
            }
            // When the hide_ru_films_in_cat config flag is on and no genre key was given,
            // categories other than animation and show are narrowed to the "foreign" genre.
            if (!"animation".equalsIgnoreCase(filmixCat.getUrl()) && !"show".equalsIgnoreCase(filmixCat.getUrl())
                    && TextUtils.isEmpty(genre)
                    && AppConfig.getBoolean(contextRef.get(), "hide_ru_films_in_cat", false))
                genre = "foreign";

            // Categories 8 and 7 drop the genre and country filters and use a fixed sorting
            if (categoryId == 8) {
                sorting = "watching";
                genre = null;
                country = null;
            } else if (categoryId == 7) {
                sorting = "last";
                genre = null;
                country = null;
            } else {
                // Every other category id sends the category's URL as cat. Only ids 8 and 7 keep
                // the "new" default.
                cat = filmixCat.getUrl();
            }

            // This runs after the 8/7 branch, so it overrides that branch too. For example, keys =
            // [country "x"] with categoryId 8 ends with cat "country", genre "x", country null and
            // sorting "watching".
            if (keys != null && keys.size() == 1 && "country".equalsIgnoreCase(keys.get(0).getType())) {
                genre = keys.get(0).getKey();
                cat = "country";
            }
            // Service errors become empty completion, and empty pages are dropped before mapping,
            // so the map only sees non-empty Films. hasNextPage is carried over into the pageable.
            return new HdrezkaApi().getFilms(contextRef.get(), cat, sorting, country, genre, filmixCat.getRZCatId(), page)
                    .onErrorResumeNext(Observable.empty())
                    .filter(new io.reactivex.functions.Predicate<Films>() {
                        @Override
                        public boolean test(Films films) throws Exception {
                            return films != null && films.size() > 0;
                        }
                    })
                    .map(new io.reactivex.functions.Function<Films, FilmsPageable>() {
                        @Override
                        public FilmsPageable apply(Films films) throws Exception {
                            if (films != null) {
                                FilmsPageable pageable = new FilmsPageable(films.getItems());
                                pageable.setHasNextPage(films.hasNextPage);
                                return pageable;
                            }
                            return null;
                        }
                    });
        } catch (Exception ignored) {
        }

        return Observable.empty();
    }

    @Override
    public Observable<Film> getFilmByUrl(String url) {
        if (!AppSettings.hasHdCategory(contextRef.get())) return Observable.empty();

        if (TextUtils.isEmpty(url)) return Observable.empty();

        // syncRefs runs as a side effect on each details object before it is passed on. Errors
        // from loading or syncing end the Observable empty.
        return new HdrezkaLoader(contextRef.get()).getDetailsByUrl(url)
                .map(new io.reactivex.functions.Function<HdrezkaFilmDetails, Film>() {
                    @Override
                    public Film apply(HdrezkaFilmDetails details) throws Exception {
                        new FilmRefStore(contextRef.get()).syncRefs(details);
                        return details;
                    }
                }).onErrorResumeNext(Observable.empty());
    }

    @Override
    public Observable<Film> resolveFilm(Film film, boolean toDB) {
        // A stored Hdrezka URL for the film takes priority and goes through getFilmByUrl, which
        // also checks hasHdCategory and swallows errors. Without such a URL, details are looked up
        // from the film itself, and errors are not caught on that path.
        String hdrId = new FilmRefStore(contextRef.get()).getHdrezkaUrl(film);
        if (!TextUtils.isEmpty(hdrId))
            return getFilmByUrl(hdrId);
        return new HdrezkaLoader(contextRef.get()).getFilmDetails(film)
                .map(new io.reactivex.functions.Function<Film, Film>() {
                    @Override
                    public Film apply(Film details) throws Exception {
                        // The repository update runs only when toDB is set and the result is a
                        // FilmWithRefs. The result is passed on either way.
                        if (toDB && details instanceof FilmWithRefs)
                            new FilmRepository(contextRef.get()).updateFilmIfExists(film, (FilmWithRefs) details);
                        return details;
                    }
                });
    }

    @Override
    public Observable<Film> loadFilmDetails(Film film, boolean isSeries) {
        // Unlike resolveFilm, this neither consults stored refs nor writes to the repository, and
        // errors propagate to the subscriber.
        return new HdrezkaLoader(contextRef.get()).getFilmDetails(film)
                .map(new io.reactivex.functions.Function<Film, Film>() {
                    @Override
                    public Film apply(Film details) throws Exception {
                        return details;
                    }
                });
    }

    @Override
    public Observable<FilmsResponse> searchFilms(String query, int page) {
        if (!AppSettings.hasHdCategory(contextRef.get())) return Observable.empty();
        Context context = contextRef.get();
        // Results go through FilmsLoader.buildResponse, which applies the user's hide filters. The
        // filter then drops responses left empty, so a query whose hits are all hidden completes
        // empty and FilmsLoader moves to its next source.
        return new HdrezkaApi().searchFilmList(context, query, page)
                .onErrorResumeNext(Observable.empty())
                .map(new io.reactivex.functions.Function<List<HdrezkaFilm>, FilmsResponse>() {
                    @Override
                    public FilmsResponse apply(List<HdrezkaFilm> resp) throws Exception {
                        ArrayList<Film> list = new ArrayList<>();
                        if (resp != null)
                            list.addAll(resp);
                        return FilmsLoader.buildResponse(contextRef.get(), list);
                    }
                }).filter(new io.reactivex.functions.Predicate<FilmsResponse>() {
                    @Override
                    public boolean test(FilmsResponse response) throws Exception {
                        return response != null && response.size() > 0;
                    }
                });
    }

    @Override
    public Observable<ArrayList<Suggestion>> suggest(String name) {
        if (!AppSettings.hasHdCategory(contextRef.get())) return Observable.empty();
        Context context = contextRef.get();

        // quickSearch is invoked while the chain is built, before any result from
        // searchSuggestions exists.
        return new HdrezkaApi().searchSuggestions(context, name).onErrorResumeNext(Observable.empty())
                .switchIfEmpty(new HdrezkaApi().quickSearch(context, name)).onErrorResumeNext(Observable.empty())
                .map(new io.reactivex.functions.Function<List<RezkaMediaInfo>, ArrayList<Suggestion>>() {
                    @Override
                    public ArrayList<Suggestion> apply(List<RezkaMediaInfo> infos) throws Exception {
                        return toSuggestions(infos);
                    }
                }).map(new io.reactivex.functions.Function<ArrayList<Suggestion>, ArrayList<Suggestion>>() {
                    @Override
                    public ArrayList<Suggestion> apply(ArrayList<Suggestion> sugg) throws Exception {
                        // The emptiness check comes after parental filtering, so it sees the list
                        // as filtered.
                        FilmFilter.applyParentalFilters(contextRef.get(), sugg);
                        return sugg;
                    }
                }).filter(new io.reactivex.functions.Predicate<ArrayList<Suggestion>>() {
                    @Override
                    public boolean test(ArrayList<Suggestion> suggestions) throws Exception {
                        return suggestions != null && suggestions.size() > 0;
                    }
                });
    }

    @Override
    public int getSourceId() {
        // Stamped onto each Suggestion that toSuggestions builds.
        return 40;
    }

    @Override
    public int getCatalogId() {
        // FilmsLoader picks FilmixSource as the fallback for a source that reports this catalog
        // id.
        return 1;
    }

}

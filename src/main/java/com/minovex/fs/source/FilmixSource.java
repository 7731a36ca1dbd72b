/*
 * Serves catalog 2 through a FilmixClient, turning list, search, suggestion and single-film
 * requests into RxJava Observables of the app's entities. getFilteredFilms, getFilmByUrl,
 * searchFilms and suggest first check AppSettings.hasFilmCategory and return an empty Observable
 * when it is false; they also turn request errors into an empty stream, so subscribers see plain
 * completion. Film details come from the static helpers of com.minovex.fs.film.FilmixSource, and
 * film-to-URL links kept in FilmRefStore let resolveFilm skip its search step. The Context is held
 * weakly, so calls made after it is collected pass null to these helpers.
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
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.CategoryUtils;
import com.minovex.fs.util.ImageUrlUtils;
import com.minovex.fs.util.ListLayoutUtils;

import app.core.html.HtmlUtils;
import app.ui.FlagChecker;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmRef;
import dkc.video.services.entities.FilmsPageable;
import dkc.video.services.filmix.FXSuggestItem;
import dkc.video.services.filmix.FilmixClient;
import dkc.video.services.filmix.FilmixFilm;
import dkc.video.services.filmix.FilmixFilmDetails;
import dkc.video.services.filmix.FilmixUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FilmixSource implements VideoSource {

    /**
     * Weak so this source does not keep the Context alive; get() returns null once it has been
     * collected.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Built once in the constructor and shared by every list, search and suggestion request.
     */
    private final FilmixClient client;

    public FilmixSource(Context ctx) {
        contextRef = new WeakReference<>(ctx);
        // All three calls run on each construction, so every new source re-initializes and clears
        // the helper state before building its own client.
        AppInitializer.initFilmix(ctx);
        com.minovex.fs.film.FilmixSource.clearState(ctx);
        client = com.minovex.fs.film.FilmixSource.createClient(ctx);
    }

    @Override
    public Observable<ArrayList<Film>> getPopularFilms() {
        // Always asks for page 1; unlike the paged methods it has no category check and no error
        // fallback, so request errors reach the subscriber.
        return client.loadPopularFilms(1)
                .map(new Function<FilmsPageable, ArrayList<Film>>() {
                    @Override
                    public ArrayList<Film> apply(FilmsPageable filmsPageable) {
                        // A null page becomes an empty list, which the filter below drops, so the
                        // stream completes without emitting.
                        if (filmsPageable == null) return new ArrayList<>();
                        return new ArrayList<>(filmsPageable.getItems());
                    }
                })
                .filter(new Predicate<ArrayList<Film>>() {
                    @Override
                    public boolean test(ArrayList<Film> films) {
                        return films != null && films.size() > 0;
                    }
                });
    }

    @Override
    public Observable<FilmsPageable> getFilteredFilms(int category, ArrayList<FilmRef> filter, int page) {
        if (!AppSettings.hasFilmCategory(contextRef.get())) return Observable.empty();

        try {
            // Brief results are asked for only in grid, not list, layout and only when the flag
            // checked here is on.
            boolean brief = !ListLayoutUtils.isListLayout(contextRef.get()) && FlagChecker.isEnabled((byte) 4);
            // The id must match a main category even for the special ids 8, 0 and 7 below; with no
            // match no request is made and the method falls through to the empty result at its
            // end.
            RXCategory cat = (RXCategory) CategoryUtils.findCategoryById(category, CategoryUtils.getMainCategories(contextRef.get()));
            if (cat != null) {
                // Maps the stored sort preference to the key sent with the request: "rating" keeps
                // the default and "popularity" becomes "news_read".
                String sort = "rating";
                String setting = AppSettings.getItemsSort(contextRef.get());
                if ("rating".equalsIgnoreCase(setting)) {
                }
                else if ("imdb".equalsIgnoreCase(setting)) {
                    sort = "imdb";
                }
                else if ("kinopoisk".equalsIgnoreCase(setting)) {
                    sort = "kinopoisk";
                } else if ("year".equalsIgnoreCase(setting)) {
                    sort = "year";
                } else if ("popularity".equalsIgnoreCase(setting)) {
                    sort = "news_read";
                } else {
                    // "new" and any other value sort by date
                    sort = "date";
                }

                // Each filter value starts as an empty string; the loop keeps the key of the last
                // FilmRef of each known type, so with two "year" refs only the second counts, and
                // refs of other types are ignored.
                String year = "", quality = "", genre = "", country = "", kpRating = "", imdbRating = "";
                if (filter != null && filter.size() > 0) {
                    for (FilmRef r : filter) {
                        if ("year".equalsIgnoreCase(r.getType())) {
                            year = r.getKey();
                        } else if ("quality".equalsIgnoreCase(r.getType())) {
                            quality = r.getKey();
                        } else if ("genre".equalsIgnoreCase(r.getType())) {
                            genre = r.getKey();
                        } else if ("country".equalsIgnoreCase(r.getType())) {
                            country = r.getKey();
                        } else if ("kp_rating".equalsIgnoreCase(r.getType())) {
                            kpRating = r.getKey();
                        } else if ("imdb_rating".equalsIgnoreCase(r.getType())) {
                            imdbRating = r.getKey();
                        }
                    }
                }

                Observable<FilmsPageable> req = Observable.empty();
                // Categories 8, 0 and 7 use dedicated endpoints that take neither filters nor
                // sort, and category 0 also ignores brief mode; all others send the category URL
                // with all six filter values.
                if (category == 8) {
                    req = client.loadViewing(page, brief);
                } else if (category == 0) {
                    req = client.loadPopularFilms(page);
                } else if (category == 7) {
                    req = client.loadNewItems(page, brief);
                } else {
                    req = client.loadFilteredFilms(cat.getUrl(), genre, country, year, kpRating, imdbRating, quality, sort, page, brief);
                }

                // Errors become an empty stream and null or itemless pages are dropped, so callers
                // get a non-empty page or plain completion.
                return req
                        .onErrorResumeNext(Observable.empty())
                        .filter(new Predicate<FilmsPageable>() {
                            @Override
                            public boolean test(FilmsPageable filmsPageable) {
                                return filmsPageable != null && filmsPageable.size() > 0;
                            }
                        });

            }
        } catch (Exception ex) {
            // Anything thrown while building the request ends in an empty result instead of an
            // error.
            return Observable.empty();
        }
        return Observable.empty();
    }

    @Override
    public Observable<Film> getFilmByUrl(String url) {
        if (!AppSettings.hasFilmCategory(contextRef.get())) return Observable.empty();

        if (TextUtils.isEmpty(url)) return Observable.empty();

        // The URL must yield an id that FilmixUtils accepts, otherwise no request is made; the
        // details below are still fetched by the full URL, not by this id.
        String id = FilmixUtils.extractFilmId(url);
        if (!FilmixUtils.isValidId(id)) return Observable.empty();

        return com.minovex.fs.film.FilmixSource.getDetails(contextRef.get(), url)
                .map(new Function<FilmixFilmDetails, Film>() {
                    @Override
                    public Film apply(FilmixFilmDetails filmixDetails) {
                        // Each loaded film records its references in FilmRefStore, which later
                        // lets resolveFilm go straight to a known URL.
                        new FilmRefStore(contextRef.get()).syncRefs(filmixDetails);
                        return filmixDetails;
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    @Override
    public Observable<Film> resolveFilm(final Film film, final boolean needSync) {
        // A URL already stored for this film skips the search and reuses getFilmByUrl with its
        // checks and error handling.
        String url = new FilmRefStore(contextRef.get()).getFilmixUrl(film);
        if (!TextUtils.isEmpty(url)) {
            return getFilmByUrl(url);
        }

        // Without a stored URL, every match from the name search is expanded to full details, so
        // several films may be emitted; this path has no category check or error fallback.
        return com.minovex.fs.film.FilmixSource.findFilmixFilms(contextRef.get(), film)
                .flatMap(new Function<FilmixFilm, Observable<FilmixFilmDetails>>() {
                    @Override
                    public Observable<FilmixFilmDetails> apply(FilmixFilm filmixFilm) {
                        return com.minovex.fs.film.FilmixSource.getDetails(contextRef.get(), filmixFilm.getUrl());
                    }
                }).map(new Function<FilmixFilmDetails, Film>() {
                    @Override
                    public Film apply(FilmixFilmDetails details) {
                        // Only with needSync is the film already kept in FilmRepository updated
                        // from the fetched details; the details are emitted either way.
                        if (needSync && details != null)
                            new FilmRepository(contextRef.get()).updateFilmIfExists(film, details);
                        return details;
                    }
                });
    }

    @Override
    public Observable<Film> loadFilmDetails(Film film, boolean isSeries) {
        // Passes the name search results through unchanged, with no category check.
        return com.minovex.fs.film.FilmixSource.searchByNames(contextRef.get(), film, isSeries)
                .map(new Function<Film, Film>() {
                    @Override
                    public Film apply(Film film) {
                        return film;
                    }
                });
    }

    @Override
    public Observable<FilmsResponse> searchFilms(String title, int page) {
        if (!AppSettings.hasFilmCategory(contextRef.get())) return Observable.empty();

        // Errors become an empty stream before mapping, and the same flag as in getFilteredFilms
        // is sent with the request.
        return client.loadSearch(title, page, FlagChecker.isEnabled((byte) 4))
                .onErrorResumeNext(Observable.empty())
                .map(new Function<FilmsPageable, FilmsResponse>() {
                    @Override
                    public FilmsResponse apply(FilmsPageable filmsPageable) {
                        ArrayList<Film> films = new ArrayList<>();
                        // A null page still goes through FilmsLoader.buildResponse with no films
                        // and keeps whatever hasNextPage it was built with; empty responses are
                        // then dropped by the filter below.
                        if (filmsPageable != null)
                            films.addAll(filmsPageable.getItems());
                        FilmsResponse r = FilmsLoader.buildResponse(contextRef.get(), films);
                        if (filmsPageable != null) {
                            r.setHasNextPage(filmsPageable.getHasNextPage());
                        }
                        return r;
                    }
                })
                .filter(new Predicate<FilmsResponse>() {
                    @Override
                    public boolean test(FilmsResponse filmsResponse) {
                        return filmsResponse != null && filmsResponse.size() > 0;
                    }
                });
    }

    @Override
    public Observable<ArrayList<Suggestion>> suggest(String query) {
        if (!AppSettings.hasFilmCategory(contextRef.get())) return Observable.empty();

        return client.suggest(query, FlagChecker.isEnabled((byte) 4))
                .onErrorResumeNext(Observable.empty())
                .map(new Function<FXSuggestItem[], ArrayList<Suggestion>>() {
                    @Override
                    public ArrayList<Suggestion> apply(FXSuggestItem[] items) {
                        return toSuggestions(items);
                    }
                }).map(new Function<ArrayList<Suggestion>, ArrayList<Suggestion>>() {
                    @Override
                    public ArrayList<Suggestion> apply(ArrayList<Suggestion> suggestItems) {
                        // The emptiness check runs after the parental filters, so it sees the list
                        // as they leave it.
                        FilmFilter.applyParentalFilters(contextRef.get(), suggestItems);
                        return suggestItems;
                    }
                })
                .filter(new Predicate<ArrayList<Suggestion>>() {
                    @Override
                    public boolean test(ArrayList<Suggestion> suggestItems) {
                        return suggestItems != null && suggestItems.size() > 0;
                    }
                });
    }

    /**
     * Builds one Suggestion per item, each tagged with this source's id 6; a null array gives an
     * empty list.
     */
    private ArrayList<Suggestion> toSuggestions(FXSuggestItem[] items) {
        ArrayList<Suggestion> res = new ArrayList<>();
        if (items != null) {
            for (FXSuggestItem item : items) {
                String subtitle = item.getSubTitle();
                Suggestion suggestion = new Suggestion();
                suggestion.setId(item.id);
                suggestion.setSourceId(getSourceId());
                suggestion.setName(item.title);
                if (!TextUtils.isEmpty(item.original_name))
                    suggestion.setOriginalName(HtmlUtils.cleanTitle(item.original_name));
                suggestion.setSubtitle(subtitle);
                suggestion.setUrl(item.link);
                suggestion.setPoster(ImageUrlUtils.adjustImageUrl(item.getPoster(), 2));
                // The year is kept only when it is made of digits alone; a value with a dash or
                // letters leaves it unset.
                if (!TextUtils.isEmpty(item.year) && TextUtils.isDigitsOnly(item.year)) {
                    suggestion.setYear(item.year);
                }
                res.add(suggestion);
            }
        }

        return res;
    }

    @Override
    public int getSourceId() {
        // Stamped on every Suggestion built by toSuggestions.
        return 6;
    }

    @Override
    public int getCatalogId() {
        // Matches catalog 2 in CatalogHelper.
        return 2;
    }
}

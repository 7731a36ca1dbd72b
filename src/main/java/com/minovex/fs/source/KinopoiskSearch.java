/*
 * Looks up kinopoisk data through two kinopoisk clients (KPAppApi and KPWSApi) plus ZonaApi,
 * wrapping each call as an Rx stream that completes empty instead of failing. The search and
 * suggestion methods turn client results into a FilmsResponse or Suggestion lists and drop empty
 * results; AppSettings flags choose which client is used. Matching an existing Film runs
 * findFilmForSuggestion, then findFilmId, then searchFilmInfo, then searchByName or
 * searchByNameWs, then matchFilmInfo, trying several query strings in turn. Found ids are stored
 * in FilmRefStore, so later calls return the stored id before any search, and getFilmById loads
 * the details for an id.
 */
package com.minovex.fs.source;

import static android.text.TextUtils.isEmpty;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.data.app.Suggestion;
import com.minovex.fs.entities.FilmsResponse;
import com.minovex.fs.film.FilmFilter;
import com.minovex.fs.film.FilmLookup;
import com.minovex.fs.database.FilmRefStore;
import com.minovex.fs.database.FilmRepository;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.UrlUtils;

import dkc.video.services.ServiceUtils;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.extensions.CountriesKt;
import dkc.video.services.kp.KPAppApi;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.kp.KPWSApi;
import dkc.video.services.kp.model.KPFilm;
import dkc.video.services.kp.model.KPFilmDetails;
import dkc.video.services.kp.model.KPFilmInfo;
import dkc.video.services.kp.model.KPFilmInfoBase;
import dkc.video.services.zona.SearchResponse;
import dkc.video.services.zona.ZonaApi;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Tools to search kinopoisk database with different api
 */
public class KinopoiskSearch {

    /**
     * Search in kinopoisk app
     */
    static Observable<FilmsResponse> searchFilms(final Context context, final String query, int page) {
        // Runs only when the kp category setting is on. Errors and empty pages both end as an
        // empty stream, so subscribers see either a non-empty response or plain completion.
        if (!AppSettings.hasKpCategory(context))
            return Observable.empty();
        final KPAppApi api = createAppApi(context);
        return api.searchFilms(query, page)
                .map(new Function<List<KPFilmInfo>, FilmsResponse>() {
                    @Override
                    public FilmsResponse apply(List<KPFilmInfo> filmInfos) {
                        final ArrayList<Film> list = new ArrayList<>();
                        if (filmInfos != null)
                            for (KPFilmInfo info : filmInfos)
                                list.add(new KPFilm(info));
                        return FilmsLoader.buildResponse(context, list);
                    }
                })
                .onErrorResumeNext(new Function<Throwable, Observable<FilmsResponse>>() {
                    @Override
                    public Observable<FilmsResponse> apply(Throwable i) {
                        return Observable.empty();
                    }
                })
                .filter(new Predicate<FilmsResponse>() {
                    @Override
                    public boolean test(FilmsResponse response) {
                        return response != null && response.size() > 0;
                    }
                });
    }

    public static KPAppApi createAppApi(Context context) {
        // Each call builds a new client, configured with the isNotUkrainian flag.
        return new KPAppApi(AppSettings.isNotUkrainian(context));
    }

    public static Observable<Film> getFilmById(final Context context, final String id) {
        // An invalid id returns at once without a request. Load failures also end as an empty
        // stream, never as an error.
        if (!KPUrlUtils.isValidFilmId(id))
            return Observable.empty();

        KPAppApi api = KinopoiskSearch.createAppApi(context);
        return api.loadFilmDetails(context, id, null)
                .map(new Function<KPFilmDetails, Film>() {
                    @Override
                    public Film apply(KPFilmDetails filmInfo) {
                        return filmInfo;
                    }
                })
                .filter(new Predicate<Film>() {
                    @Override
                    public boolean test(Film film) {
                        return film != null;
                    }
                }).onErrorResumeNext(Observable.empty());
    }

    /**
     * Search for suggestion in kinopoisk app api/ws api
     */
    static Observable<ArrayList<Suggestion>> suggestFilms(final Context context, final String query) {
        // Returns nothing unless isUkrainian holds. Within that, the kp category setting chooses
        // live search on the app client; otherwise WS search is used, and its list is copied to
        // the base type so both branches share one pipeline.
        if (!AppSettings.isUkrainian(context))
            return Observable.empty();
        Observable<List<KPFilmInfoBase>> results = AppSettings.hasKpCategory(context)
                ? createAppApi(context).liveSearch(query)
                : KPWSApi
                .searchFilms(query)
                .map(new Function<List<KPFilmInfo>, List<KPFilmInfoBase>>() {
                    @Override
                    public List<KPFilmInfoBase> apply(List<KPFilmInfo> filmInfos) {
                        if (filmInfos == null)
                            return null;
                        return new ArrayList<>(filmInfos);
                    }
                });

        return results
                .onErrorResumeNext(Observable.empty())
                .filter(new Predicate<List<KPFilmInfoBase>>() {
                    @Override
                    public boolean test(List<KPFilmInfoBase> list) {
                        return list != null;
                    }})
                .map(new Function<List<KPFilmInfoBase>, ArrayList<Suggestion>>() {
                    @Override
                    public ArrayList<Suggestion> apply(List<KPFilmInfoBase> list) {
                        return toSuggestions(list);
                    }
                })
                .map(new Function<ArrayList<Suggestion>, ArrayList<Suggestion>>() {
                    @Override
                    public ArrayList<Suggestion> apply(ArrayList<Suggestion> list) {
                        // Parental filters may remove entries, which is why the emptiness check
                        // comes after this step.
                        FilmFilter.applyParentalFilters(context, list);
                        return list;
                    }
                })
                .filter(new Predicate<ArrayList<Suggestion>>() {
                    @Override
                    public boolean test(ArrayList<Suggestion> list) {
                        return list != null && list.size() > 0;
                    }
                });
    }

    /**
     * Suggest by kinopoisk ws api
     */
    static Observable<ArrayList<Suggestion>> suggestFilmsWs(final Context context, final String query) {
        // Runs only when isNotUkrainian holds, the condition suggestFilms checks with isUkrainian
        // instead.
        if (!AppSettings.isNotUkrainian(context))
            return Observable.empty();
        return KPWSApi
                .searchFilms(query)
                .map(new Function<List<KPFilmInfo>, ArrayList<Suggestion>>() {
                    @Override
                    public ArrayList<Suggestion> apply(List<KPFilmInfo> filmInfos) {
                        return toSuggestions(new ArrayList<KPFilmInfoBase>(filmInfos));
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .map(new Function<ArrayList<Suggestion>, ArrayList<Suggestion>>() {
                    @Override
                    public ArrayList<Suggestion> apply(ArrayList<Suggestion> list) {
                        FilmFilter.applyParentalFilters(context, list);
                        return list;
                    }
                })
                .filter(new Predicate<ArrayList<Suggestion>>() {
                    @Override
                    public boolean test(ArrayList<Suggestion> list) {
                        return list != null && list.size() > 0;
                    }
                });
    }

    /**
     * Kinopoisk search results utils - comparator
     */
    private static KPFilmInfo matchFilmInfo(final List<KPFilmInfo> list, final Film film, boolean isSerial) {
        // Returns the first entry in list order that passes every check, or null. A candidate
        // needs the same serial flag (or type "other"), a year equal to the film's first year, and
        // a matching country unless either side has none. For example, a film whose first year is
        // 2010 skips a 2011 entry even if the title is identical. The title must then match by
        // English or local name. For a FilmWithRefs where either original or English name is
        // present, the English name must also match the original name, and this check can cancel
        // an earlier title match.
        if (list != null)
            for (KPFilmInfo i : list)
                if ((i.isSerial() == isSerial || "other".equalsIgnoreCase(i.type)) && i.getYear() == film.getFirstYear()
                        && (TextUtils.isEmpty(film.getCountry())
                        || TextUtils.isEmpty(i.country)
                        || CountriesKt.matchesCountry(film, i.country))) {
                    boolean nameMatch = ServiceUtils.matchesTitle(film, i.nameEN);
                    if (!nameMatch)
                        nameMatch = ServiceUtils.matchesTitle(film, i.getName());
                    if (film instanceof FilmWithRefs
                            && (!TextUtils.isEmpty(film.getOriginalName())
                            || !TextUtils.isEmpty(i.nameEN))
                            && !ServiceUtils.namesMatch(i.nameEN, null, film.getOriginalName()))
                        nameMatch = false;
                    if (nameMatch)
                        return i;
                }
        return null;
    }

    /**
     * Utils - convert kinopoisk search suggestions to api-independent format
     */
    static ArrayList<Suggestion> toSuggestions(final List<KPFilmInfoBase> list) {
        final ArrayList<Suggestion> result = new ArrayList<>();
        for (KPFilmInfoBase i : list) {
            // A missing Russian name becomes an empty string. A rating of 7.5 gives the subtitle
            // "КП: 7.5 / ", and no rating gives an empty subtitle.
            final String nameRU = TextUtils.isEmpty(i.nameRU) ? "" : i.nameRU;
            final String subtitle = TextUtils.isEmpty(i.rating) ? "" : "КП: " + i.rating + " / ";
            Suggestion suggestion = new Suggestion();
            suggestion.setId(i.getFilmId());
            suggestion.setName(nameRU);
            if (!TextUtils.isEmpty(i.nameEN))
                suggestion.setOriginalName(i.nameEN);
            suggestion.setSubtitle(subtitle);
            // Every suggestion is tagged as source 15; its URL and poster are built from the film
            // id.
            suggestion.setSourceId(15);
            suggestion.setUrl(UrlUtils.buildKinopoiskUrl(i.getFilmId(), false));
            suggestion.setPoster(KPUrlUtils.buildIphonePosterUrl(i.getFilmId()));
            suggestion.setYear(Integer.toString(i.getYear()));
            suggestion.setDuration(i.filmLength);
            result.add(suggestion);
        }
        return result;
    }

    /**
     * Find film by title or original title
     */
    public static Observable<KPFilmInfo> searchFilmInfo(final Context context, final Film film) {
        // A film and its year are required. Titles are cleaned and normalized before they are used
        // as queries.
        if (film == null || isEmpty(film.getYear()))
            return Observable.empty();

        final String originalName = ServiceUtils.normalizeTitle(ServiceUtils.cleanTitle(film.getOriginalName()));
        final String name = ServiceUtils.normalizeTitle(ServiceUtils.cleanTitle(film.getName()));
        // The year is appended after a comma; for example, name "Heat" and year "1995" give "Heat,
        // 1995". An empty title gives an empty query, which both search helpers skip without a
        // request.
        final String originalSearchName = isEmpty(originalName) ? "" : originalName + ", " + film.getYear();
        final String searchName = isEmpty(name) ? "" : name + ", " + film.getYear();
        // isNotUA holds the result of isUkrainian. When it is false, only the WS client is
        // queried.
        final boolean isNotUA = AppSettings.isUkrainian(context);

        if (!isEmpty(originalName)) {
            // The combined query is the original title, a comma, then the local title with year,
            // for example "Heat,Title, 1995".
            final String fullSearchName = originalName + "," + searchName;
            if (!isNotUA)
                return searchByNameWs(originalName, film)
                        .switchIfEmpty(searchByNameWs(name, film));

            // Queries run from most specific to least, each only if the previous one matched
            // nothing. An error anywhere in this app-client chain falls through to a WS search on
            // the original title.
            return searchByName(context, fullSearchName, film)
                    .switchIfEmpty(searchByName(context, originalSearchName, film))
                    .switchIfEmpty(searchByName(context, searchName, film))
                    .switchIfEmpty(searchByName(context, originalName, film))
                    .onErrorResumeNext(Observable.empty())
                    .switchIfEmpty(searchByNameWs(originalName, film));
        } else {
            if (!isNotUA)
                return searchByNameWs(name, film);

            // Without an original title, only the local title is tried: first with the year, then
            // without it, then on the WS client.
            return searchByName(context, searchName, film)
                    .switchIfEmpty(searchByName(context, name, film))
                    .onErrorResumeNext(Observable.empty())
                    .switchIfEmpty(searchByNameWs(name, film));
        }
    }

    /**
     * Search film by query in kinopoisk app api
     */
    private static Observable<KPFilmInfo> searchByName(final Context context, final String text, final Film film) {
        if (isEmpty(text))
            return Observable.empty();

        // Only the first results page is compared against the film.
        final boolean isSerial = FilmLookup.isSeries(film);
        KPAppApi api = createAppApi(context);
        return api
                .searchFilms(text, 1)
                .flatMap(new Function<List<KPFilmInfo>, Observable<KPFilmInfo>>() {
                    @Override
                    public Observable<KPFilmInfo> apply(List<KPFilmInfo> films) {
                        KPFilmInfo matchedFilm = matchFilmInfo(films, film, isSerial);
                        if (matchedFilm == null)
                            return Observable.empty();
                        return Observable.just(matchedFilm);
                    }
                });
    }

    /**
     * Find kinopoisk film matching the given film
     */
    public static Observable<Film> findFilmForSuggestion(final Context context, final Film film) {
        if (film == null)
            return Observable.empty();

        // A stored kp id skips searching entirely.
        final FilmRefStore refs = new FilmRefStore(context);
        final String kpId = refs.getKpId(film);
        if (!isEmpty(kpId))
            return getFilmById(context, kpId);

        return findFilmId(film, context)
                .onErrorResumeNext(Observable.empty())
                .flatMap(new Function<String, Observable<? extends Film>>() {
                    @Override
                    public Observable<? extends Film> apply(String id) {
                        // Stores the found id and loads its details. If the film already exists in
                        // FilmRepository, it is updated with the loaded FilmWithRefs data.
                        if (!isEmpty(id))
                            refs.setKpId(film, id);
                        return getFilmById(context, id).map(new Function<Film, Film>() {
                            @Override
                            public Film apply(Film kpFilm) {
                                if (kpFilm != null && kpFilm instanceof FilmWithRefs)
                                    new FilmRepository(context).updateFilmIfExists(film, (FilmWithRefs) kpFilm);
                                return kpFilm;
                            }
                        });
                    }
                });
    }

    /**
     * Find film by name/year in multiple kinopoisk apis and in ZonaAPI to get kinopoisk id
     */
    public static Observable<String> findFilmId(final Film film, final Context context) {
        // Tries the stored id first. It then tries the app-client search, only when isNotUkrainian
        // holds, then ZonaApi; ids found by either search are written to FilmRefStore. When
        // nothing is found, or on an error, it emits an empty string instead of completing empty.
        final boolean isSerial = FilmLookup.isSeries(film);

        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String refId = new FilmRefStore(context).getKpId(film);
                return isEmpty(refId) ? "" : refId;
            }
        })
        .filter(new Predicate<String>() {
            @Override
            public boolean test(String id) throws Exception {
                return !isEmpty(id);
            }
        })
        .switchIfEmpty(!AppSettings.isNotUkrainian(context)
                        ? Observable.empty()
                        : searchFilmInfo(context, film).map(new Function<KPFilmInfo, String>() {
                            @Override
                            public String apply(KPFilmInfo result) {
                                if (result != null) {
                                    String filmId = result.getFilmId();
                                    if (!TextUtils.isEmpty(filmId))
                                        new FilmRefStore(context).setKpId(film, filmId);
                                    return filmId;
                                }
                                return null;
                            }
                        })
        )
        .filter(new Predicate<String>() {
            @Override
            public boolean test(String s) {
                return !isEmpty(s);
            }
        })
        .onErrorResumeNext(Observable.empty())
        .switchIfEmpty(ZonaApi
                .findFilm(film, null, isSerial)
                .map(new Function<SearchResponse.FoundZonaFilm, String>() {
                    @Override
                    public String apply(SearchResponse.FoundZonaFilm result) {
                        if (result != null) {
                            // Zona's numeric id is stored and returned as the kp id.
                            final String zona_id = java.lang.Long.toString(result.id);
                            if (!TextUtils.isEmpty(zona_id))
                                new FilmRefStore(context).setKpId(film, zona_id);
                            return zona_id;
                        }
                        return null;
                    }
                }))
        .defaultIfEmpty("")
        .onErrorResumeNext(Observable.just(""));
    }

    /**
     * WS counterpart of searchByName: it makes one request and returns only the first match from
     * matchFilmInfo.
     */
    private static Observable<KPFilmInfo> searchByNameWs(final String text, final Film film) {
        if (isEmpty(text))
            return Observable.empty();

        final boolean isSerial = FilmLookup.isSeries(film);

        return KPWSApi
                .searchFilms(text)
                .flatMap(new Function<List<KPFilmInfo>, Observable<KPFilmInfo>>() {
                    @Override
                    public Observable<KPFilmInfo> apply(List<KPFilmInfo> films) {
                        KPFilmInfo matchedFilm = matchFilmInfo(films, film, isSerial);
                        if (matchedFilm == null)
                            return Observable.empty();
                        return Observable.just(matchedFilm);
                    }
                });
    }
}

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

import dkc.video.services.NameUtils;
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

import io.reactivex.k_2;
import io.reactivex.y.g_2;
import io.reactivex.y.h_2;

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
    static k_2<FilmsResponse> searchFilms(final Context context, final String query, int page) {
        // Without a KP category, nothing is requested. The final predicate drops null and empty
        // responses.
        if (!AppSettings.hasKpCategory(context))
            return k_2.E();
        final KPAppApi api = createAppApi(context);
        return api.searchFilms(query, page)
                .V(new g_2<List<KPFilmInfo>, FilmsResponse>() {
                    @Override
                    public FilmsResponse apply(List<KPFilmInfo> filmInfos) {
                        final ArrayList<Film> list = new ArrayList<>();
                        // A null list builds an empty response, which the predicate below then
                        // rejects.
                        if (filmInfos != null)
                            for (KPFilmInfo info : filmInfos)
                                list.add(new KPFilm(info));
                        return FilmsLoader.buildResponse(context, list);
                    }
                })
                .c0(new g_2<Throwable, k_2<FilmsResponse>>() {
                    @Override
                    public k_2<FilmsResponse> apply(Throwable i) {
                        return k_2.E();
                    }
                })
                .H(new h_2<FilmsResponse>() {
                    @Override
                    public boolean c(FilmsResponse response) {
                        return response != null && response.size() > 0;
                    }
                });
    }

    public static KPAppApi createAppApi(Context context) {
        // The flag passed to the API is AppSettings.isNotUkrainian.
        return new KPAppApi(AppSettings.isNotUkrainian(context));
    }

    public static k_2<Film> getFilmById(final Context context, final String id) {
        // Invalid ids are rejected before any request is made.
        if (!KPUrlUtils.isValidFilmId(id))
            return k_2.E();

        KPAppApi api = KinopoiskSearch.createAppApi(context);
        return api.loadFilmDetails(context, id, null)
                .V(new g_2<KPFilmDetails, Film>() {
                    @Override
                    public Film apply(KPFilmDetails filmInfo) {
                        return filmInfo;
                    }
                })
                .H(new h_2<Film>() {
                    @Override
                    public boolean c(Film film) {
                        return film != null;
                    }
                }).b0(k_2.E());
    }

    /**
     * Search for suggestion in kinopoisk app api/ws api
     */
    static k_2<ArrayList<Suggestion>> suggestFilms(final Context context, final String query) {
        // Runs only when AppSettings.isUkrainian is true. With a KP category it uses the app live
        // search; otherwise it uses the WS search widened to the base type.
        if (!AppSettings.isUkrainian(context))
            return k_2.E();
        k_2<List<KPFilmInfoBase>> results = AppSettings.hasKpCategory(context)
                ? createAppApi(context).liveSearch(query)
                : KPWSApi
                .searchFilms(query)
                .V(new g_2<List<KPFilmInfo>, List<KPFilmInfoBase>>() {
                    @Override
                    public List<KPFilmInfoBase> apply(List<KPFilmInfo> filmInfos) {
                        // A null result passes through here and is dropped by the non-null
                        // predicate, so toSuggestions never receives null on this path.
                        if (filmInfos == null)
                            return null;
                        return new ArrayList<>(filmInfos);
                    }
                });

        return results
                .b0(k_2.E())
                .H(new h_2<List<KPFilmInfoBase>>() {
                    @Override
                    public boolean c(List<KPFilmInfoBase> list) {
                        return list != null;
                    }})
                .V(new g_2<List<KPFilmInfoBase>, ArrayList<Suggestion>>() {
                    @Override
                    public ArrayList<Suggestion> apply(List<KPFilmInfoBase> list) {
                        return toSuggestions(list);
                    }
                })
                .V(new g_2<ArrayList<Suggestion>, ArrayList<Suggestion>>() {
                    @Override
                    public ArrayList<Suggestion> apply(ArrayList<Suggestion> list) {
                        // Parental filters change the list in place. A list left empty is then
                        // dropped.
                        FilmFilter.applyParentalFilters(context, list);
                        return list;
                    }
                })
                .H(new h_2<ArrayList<Suggestion>>() {
                    @Override
                    public boolean c(ArrayList<Suggestion> list) {
                        return list != null && list.size() > 0;
                    }
                });
    }

    /**
     * Suggest by kinopoisk ws api
     */
    static k_2<ArrayList<Suggestion>> suggestFilmsWs(final Context context, final String query) {
        // This gate uses the opposite flag, AppSettings.isNotUkrainian.
        if (!AppSettings.isNotUkrainian(context))
            return k_2.E();
        return KPWSApi
                .searchFilms(query)
                .V(new g_2<List<KPFilmInfo>, ArrayList<Suggestion>>() {
                    @Override
                    public ArrayList<Suggestion> apply(List<KPFilmInfo> filmInfos) {
                        return toSuggestions(new ArrayList<KPFilmInfoBase>(filmInfos));
                    }
                })
                .b0(k_2.E())
                .V(new g_2<ArrayList<Suggestion>, ArrayList<Suggestion>>() {
                    @Override
                    public ArrayList<Suggestion> apply(ArrayList<Suggestion> list) {
                        FilmFilter.applyParentalFilters(context, list);
                        return list;
                    }
                })
                .H(new h_2<ArrayList<Suggestion>>() {
                    @Override
                    public boolean c(ArrayList<Suggestion> list) {
                        return list != null && list.size() > 0;
                    }
                });
    }

    /**
     * Kinopoisk search results utils - comparator
     */
    private static KPFilmInfo matchFilmInfo(final List<KPFilmInfo> list, final Film film, boolean isSerial) {
        // Returns the first entry, in list order, that has the same type (or type "other", any
        // case), exactly the film's first year, and a matching country unless either country is
        // empty. A null list or no match gives null. film is dereferenced, so it must not be null
        // when the list has entries.
        if (list != null)
            for (KPFilmInfo i : list)
                if ((i.isSerial() == isSerial || "other".equalsIgnoreCase(i.type)) && i.getYear() == film.getFirstYear()
                        && (TextUtils.isEmpty(film.getCountry())
                        || TextUtils.isEmpty(i.country)
                        || CountriesKt.matchesCountry(film, i.country))) {
                    // The English name is tried first, then the localized name.
                    boolean nameMatch = NameUtils.matchesName(film, i.nameEN);
                    if (!nameMatch)
                        nameMatch = NameUtils.matchesName(film, i.getName());
                    // For FilmWithRefs, when either side has an original name, the English name
                    // must also match the film's original name, or the entry is rejected.
                    if (film instanceof FilmWithRefs
                            && (!TextUtils.isEmpty(film.getOriginalName())
                            || !TextUtils.isEmpty(i.nameEN))
                            && !NameUtils.matchesAnyName(i.nameEN, null, film.getOriginalName()))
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
        // list must not be null. Every suggestion gets source 15. A rating of "7.5" gives the
        // subtitle "КП: 7.5 / ", and a missing rating gives "". The year is the int from getYear
        // written as text.
        final ArrayList<Suggestion> result = new ArrayList<>();
        for (KPFilmInfoBase i : list) {
            final String nameRU = TextUtils.isEmpty(i.nameRU) ? "" : i.nameRU;
            final String subtitle = TextUtils.isEmpty(i.rating) ? "" : "КП: " + i.rating + " / ";
            Suggestion suggestion = new Suggestion();
            suggestion.setId(i.getFilmId());
            suggestion.setName(nameRU);
            if (!TextUtils.isEmpty(i.nameEN))
                suggestion.setOriginalName(i.nameEN);
            suggestion.setSubtitle(subtitle);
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
    public static k_2<KPFilmInfo> searchFilmInfo(final Context context, final Film film) {
        // A year is required. For original "Heat", name "Схватка" and year "1995", the queries are
        // "Heat,Схватка, 1995", then "Heat, 1995", then "Схватка, 1995", then "Heat", and finally
        // the WS search for "Heat". The first join has no space after the comma.
        if (film == null || isEmpty(film.getYear()))
            return k_2.E();

        final String originalName = NameUtils.normalizeTitle(NameUtils.cleanTitle(film.getOriginalName()));
        final String name = NameUtils.normalizeTitle(NameUtils.cleanTitle(film.getName()));
        final String originalSearchName = isEmpty(originalName) ? "" : originalName + ", " + film.getYear();
        final String searchName = isEmpty(name) ? "" : name + ", " + film.getYear();
        // isNotUA holds AppSettings.isUkrainian. When it is false, only WS searches by bare names
        // run.
        final boolean isNotUA = AppSettings.isUkrainian(context);

        if (!isEmpty(originalName)) {
            // If the localized name is empty, searchName is "" and this query becomes "Heat,"
            // alone.
            final String fullSearchName = originalName + "," + searchName;
            if (!isNotUA)
                return searchByNameWs(originalName, film)
                        .r0(searchByNameWs(name, film));

            return searchByName(context, fullSearchName, film)
                    .r0(searchByName(context, originalSearchName, film))
                    .r0(searchByName(context, searchName, film))
                    .r0(searchByName(context, originalName, film))
                    .b0(k_2.E())
                    .r0(searchByNameWs(originalName, film));
        } else {
            if (!isNotUA)
                return searchByNameWs(name, film);

            return searchByName(context, searchName, film)
                    .r0(searchByName(context, name, film))
                    .b0(k_2.E())
                    .r0(searchByNameWs(name, film));
        }
    }

    /**
     * Search film by query in kinopoisk app api
     */
    private static k_2<KPFilmInfo> searchByName(final Context context, final String text, final Film film) {
        if (isEmpty(text))
            return k_2.E();

        // Only the first result page is searched.
        final boolean isSerial = FilmLookup.isSeries(film);
        KPAppApi api = createAppApi(context);
        return api
                .searchFilms(text, 1)
                .L(new g_2<List<KPFilmInfo>, k_2<KPFilmInfo>>() {
                    @Override
                    public k_2<KPFilmInfo> apply(List<KPFilmInfo> films) {
                        KPFilmInfo matchedFilm = matchFilmInfo(films, film, isSerial);
                        if (matchedFilm == null)
                            return k_2.E();
                        return k_2.T(matchedFilm);
                    }
                });
    }

    /**
     * Find kinopoisk film matching the given film
     */
    public static k_2<Film> findFilmForSuggestion(final Context context, final Film film) {
        // A stored Kinopoisk id skips all searching.
        if (film == null)
            return k_2.E();

        final FilmRefStore refs = new FilmRefStore(context);
        final String kpId = refs.getKpId(film);
        if (!isEmpty(kpId))
            return getFilmById(context, kpId);

        return findFilmId(film, context)
                .b0(k_2.E())
                .L(new g_2<String, k_2<? extends Film>>() {
                    @Override
                    public k_2<? extends Film> apply(String id) {
                        // An empty id is not stored but is still passed to getFilmById, which
                        // rejects it before any request.
                        if (!isEmpty(id))
                            refs.setKpId(film, id);
                        return getFilmById(context, id).V(new g_2<Film, Film>() {
                            @Override
                            public Film apply(Film kpFilm) {
                                // The loaded Kinopoisk film is written back only to a film already
                                // present in FilmRepository.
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
    public static k_2<String> findFilmId(final Film film, final Context context) {
        // Order is the stored id, then a name search (only when isNotUkrainian), then Zona. Every
        // id found by a search is saved with FilmRefStore.setKpId.
        final boolean isSerial = FilmLookup.isSeries(film);

        return k_2.Q(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String refId = new FilmRefStore(context).getKpId(film);
                // null is mapped to "" so that the following predicate can reject it.
                return isEmpty(refId) ? "" : refId;
            }
        })
        .H(new h_2<String>() {
            @Override
            public boolean c(String id) throws Exception {
                return !isEmpty(id);
            }
        })
        .r0(!AppSettings.isNotUkrainian(context)
                        ? k_2.E()
                        : searchFilmInfo(context, film).V(new g_2<KPFilmInfo, String>() {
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
        .H(new h_2<String>() {
            @Override
            public boolean c(String s) {
                return !isEmpty(s);
            }
        })
        .b0(k_2.E())
        .r0(ZonaApi
                .findFilm(film, null, isSerial)
                .V(new g_2<SearchResponse.FoundZonaFilm, String>() {
                    @Override
                    public String apply(SearchResponse.FoundZonaFilm result) {
                        if (result != null) {
                            // Long.toString never returns an empty string, so the Zona id is
                            // always stored as the Kinopoisk id.
                            final String zona_id = java.lang.Long.toString(result.id);
                            if (!TextUtils.isEmpty(zona_id))
                                new FilmRefStore(context).setKpId(film, zona_id);
                            return zona_id;
                        }
                        return null;
                    }
                }))
        .x("")
        .b0(k_2.T(""));
    }

    /**
     * An empty text skips the request. All WS results go through matchFilmInfo with the film's
     * series flag.
     */
    private static k_2<KPFilmInfo> searchByNameWs(final String text, final Film film) {
        if (isEmpty(text))
            return k_2.E();

        final boolean isSerial = FilmLookup.isSeries(film);

        return KPWSApi
                .searchFilms(text)
                .L(new g_2<List<KPFilmInfo>, k_2<KPFilmInfo>>() {
                    @Override
                    public k_2<KPFilmInfo> apply(List<KPFilmInfo> films) {
                        KPFilmInfo matchedFilm = matchFilmInfo(films, film, isSerial);
                        if (matchedFilm == null)
                            return k_2.E();
                        return k_2.T(matchedFilm);
                    }
                });
    }
}

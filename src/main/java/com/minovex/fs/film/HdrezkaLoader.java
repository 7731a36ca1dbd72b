/*
 * Loads hdrezka film data: a film's page URL, its details, and the new and watching lists. A URL
 * is looked for first on the film itself, then in refs fetched through VBDbClient. As a last
 * resort it runs a name-and-year quick search, and a hit from that search is saved to
 * FilmRefStore. Every public instance method first checks AppSettings.hasHdCategory and returns an
 * empty stream when it is false. Most stages turn errors into empty streams, so callers usually
 * see a value or nothing.
 */
package com.minovex.fs.film;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.database.FilmRefStore;
import com.minovex.fs.util.AppSettings;

import dkc.video.services.ServiceUtils;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.hdrezka.Films;
import dkc.video.services.hdrezka.HdrezkaApi;
import dkc.video.services.hdrezka.HdrezkaFilm;
import dkc.video.services.hdrezka.HdrezkaFilmDetails;
import dkc.video.services.hdrezka.RezkaMediaInfo;
import dkc.video.services.vbdb.Refs;
import dkc.video.services.vbdb.VBDbClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class HdrezkaLoader {

    /**
     * The context is held weakly so the loader does not keep it alive; each method reads it again
     * when called.
     */
    private final WeakReference<Context> contextRef;

    public HdrezkaLoader(Context context) {
        contextRef = new WeakReference<>(context);
        // Runs the Filmix and services setup once per loader, before any of its requests are
        // built.
        AppInitializer.initFilmix(context);
    }

    /**
     * Resolution order is: the film's own URL for source id 40; refs on the film (the hdrezka URL,
     * else a drama URL built from hdrezka_id); refs fetched by source and id; and finally a quick
     * search. Each fallback is subscribed to only when the earlier stages emitted nothing.
     */
    public static io.reactivex.Observable<String> resolveHdrezkaUrl(final Context context, final Film film) {
        return io.reactivex.Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String url;
                // For this source the URL is returned as is. If it is empty, the filter below
                // drops it and the fallbacks run.
                if (film.getSourceId() == 40) return film.getUrl();

                if (film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null) {
                    url = ((FilmWithRefs)film).getRefs().hdrezka;
                    if (!TextUtils.isEmpty(url)) return url;
                    String id = ((FilmWithRefs)film).getRefs().hdrezka_id;
                    if (!TextUtils.isEmpty(id)) return HdrezkaApi.getDramaUrl(id);
                }
                // An empty string stands for not found, because fromCallable cannot emit null; the
                // filter turns it into an empty stream.
                return "";
            }
        })
                .filter(new io.reactivex.functions.Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .switchIfEmpty(
                        new VBDbClient(context)
                                .fetchRefs(film.getSourceId(), film.getId())
                                .flatMap(new io.reactivex.functions.Function<Refs, io.reactivex.ObservableSource<String>>() {

                                    @Override
                                    public io.reactivex.ObservableSource<String> apply(Refs refs) throws Exception {
                                        if (refs != null) {
                                            String url = refs.hdrezka;
                                            if (!TextUtils.isEmpty(url)) return io.reactivex.Observable.just(url);
                                            String id = refs.hdrezka_id;
                                            if (!TextUtils.isEmpty(id)) return io.reactivex.Observable.just(HdrezkaApi.getDramaUrl(id));
                                        }
                                        return io.reactivex.Observable.empty();
                                    }
                                })
                )
                .onErrorResumeNext(io.reactivex.Observable.empty())
                .switchIfEmpty(searchMatchingFilm(context, film)
                        .map(new io.reactivex.functions.Function<RezkaMediaInfo, String>() {
                            @Override
                            public String apply(RezkaMediaInfo m) {
                                if (m != null && !TextUtils.isEmpty(m.getUrl())) {
                                    // The search hit is saved only when an id can be parsed from
                                    // its URL, but the URL is returned either way.
                                    if (!TextUtils.isEmpty(HdrezkaFilm.getIdFromUrl(m.getUrl())))
                                        new FilmRefStore(context).setHdrezkaUrl(film, m.getUrl());
                                    return m.getUrl();
                                }
                                return "";
                            }
                        })
                        .filter(new io.reactivex.functions.Predicate<String>() {
                            @Override
                            public boolean test(String s) {
                                return !TextUtils.isEmpty(s);
                            }
                        })
                )
                .onErrorResumeNext(io.reactivex.Observable.empty())
                ;
    }

    /**
     * Needs a release year and returns empty without one. The query is the full name, " / " and
     * the year, so "Dune" from 2021 searches "Dune / 2021". Among hits whose names match, an exact
     * year wins at once; otherwise the first hit one year off in either direction is used.
     */
    private static io.reactivex.Observable<RezkaMediaInfo> searchMatchingFilm(final Context context, final Film film) {
        if (film == null || film.getFirstYear() <= 0) return io.reactivex.Observable.empty();

        String query = film.getFullName() + " / " + Integer.toString(film.getFirstYear());
        return new HdrezkaApi()
                .quickSearch(context, query)
                .flatMap(
                        new io.reactivex.functions.Function<List<RezkaMediaInfo>, io.reactivex.Observable<RezkaMediaInfo>>() {
                            @Override
                            public io.reactivex.Observable<RezkaMediaInfo> apply(List<RezkaMediaInfo> items) {
                                if (items != null) {
                                    try {
                                        List<RezkaMediaInfo> matching = new ArrayList<>();
                                        String itemOrigName = null;
                                        for (RezkaMediaInfo item : items) {
                                            // Hits without a release year cannot be compared and
                                            // are skipped.
                                            if (film.getFirstYear() <= 0 || item.getReleaseYear() <= 0) continue;
                                            // Only the first comma-separated part of the hit's
                                            // original name is compared, so "Dune, Part One"
                                            // becomes "Dune".
                                            if (!TextUtils.isEmpty(item.getOriginalName()) && item.getOriginalName().split(",").length > 0)
                                                itemOrigName = item.getOriginalName().split(",")[0].trim();
                                            else itemOrigName = null;
                                            if (!ServiceUtils.namesMatch(item.getName(), itemOrigName, film.getFullName())) continue;
                                            // For FilmWithRefs films, original names must also
                                            // match whenever either side has one; when neither has
                                            // one, this check is skipped.
                                            if (film instanceof FilmWithRefs &&
                                                    (!TextUtils.isEmpty(film.getOriginalName()) ||
                                                            !TextUtils.isEmpty(itemOrigName)) &&
                                                    !ServiceUtils.namesMatch(itemOrigName, null, film.getOriginalName()))
                                                continue;

                                            // Example: film year 2021 with hits from 2022 then
                                            // 2021, in that order. The 2021 hit returns here, even
                                            // though the 2022 hit came first and was collected.
                                            if (item.getReleaseYear() == film.getFirstYear())
                                                return io.reactivex.Observable.just(item);
                                            if (item.getReleaseYear() == film.getFirstYear() + 1 ||
                                                    item.getReleaseYear() == film.getFirstYear() - 1)
                                                matching.add(item);
                                        }
                                        // With only off-by-one hits, list order decides: hits from
                                        // 2020 then 2022 give the 2020 one.
                                        if (matching.size() > 0) return io.reactivex.Observable.just(matching.get(0));
                                    } catch (Exception ex) {
                                        // Any exception while matching gives no result instead of
                                        // an error.
                                        return io.reactivex.Observable.empty();
                                    }
                                }
                                return io.reactivex.Observable.empty();
                            }
                        }
                )
                .filter(new io.reactivex.functions.Predicate<RezkaMediaInfo>() {
                    @Override
                    public boolean test(RezkaMediaInfo s) {
                        return s != null;
                    }
                });
    }

    /**
     * Details are loaded only for a resolved URL; HdrezkaDetailsLoader then applies film fixes.
     */
    public io.reactivex.Observable<HdrezkaFilmDetails> getFilmDetails(final Film film) {
        final Context context = contextRef.get();
        if (!AppSettings.hasHdCategory(context)) return io.reactivex.Observable.empty();

        return resolveHdrezkaUrl(context, film)
                .flatMap(new HdrezkaDetailsLoader(this, context));
    }

    public io.reactivex.Observable<HdrezkaFilmDetails> getDetailsByUrl(final String url) {
        final Context context = contextRef.get();
        if (TextUtils.isEmpty(url)) return io.reactivex.Observable.empty();
        if (!AppSettings.hasHdCategory(context)) return io.reactivex.Observable.empty();

        return new HdrezkaApi()
                .getFilmDetails(context, url)
                .onErrorResumeNext(new HdrezkaApi()
                        .getFilmDetails(context, url)
                )
                .filter(new io.reactivex.functions.Predicate<HdrezkaFilmDetails>() {
                    @Override
                    public boolean test(HdrezkaFilmDetails filmDetails) {
                        return filmDetails != null;
                    }
                })
                .map(new io.reactivex.functions.Function<HdrezkaFilmDetails, HdrezkaFilmDetails>() {
                    @Override
                    public HdrezkaFilmDetails apply(HdrezkaFilmDetails film) {
                        // Fills a missing Kinopoisk ref from the details' KP id, on the object and
                        // in FilmRefStore. An existing kp ref is left as it is.
                        if (film != null && !TextUtils.isEmpty(film.getKPId()) &&
                                film.getRefs() != null && TextUtils.isEmpty(film.getRefs().kp)) {
                            film.getRefs().kp = film.getKPId();
                            (new FilmRefStore(context)).setKpId(film, film.getKPId());
                        }
                        return film;
                    }
                })
                ;
    }

    /**
     * Asks for the "new"/"last" list and falls back to getNewest when that fails or gives an empty
     * list. Empty lists are never emitted.
     */
    public io.reactivex.Observable<List<HdrezkaFilm>> getNewFilms() {
        if (!AppSettings.hasHdCategory(contextRef.get())) return io.reactivex.Observable.empty();

        return new HdrezkaApi()
                .getFilms(contextRef.get(), "new", "last", null, null, 0, 1)
                .map(new io.reactivex.functions.Function<Films, List<HdrezkaFilm>>() {
                    @Override
                    public List<HdrezkaFilm> apply(Films films) {
                        return films.getItems();
                    }
                })
                .onErrorResumeNext(io.reactivex.Observable.empty())
                .filter(new io.reactivex.functions.Predicate<List<HdrezkaFilm>>() {
                    @Override
                    public boolean test(List<HdrezkaFilm> films) {
                        return films != null && films.size() > 0;
                    }
                })
                .switchIfEmpty(new HdrezkaApi().getNewest(contextRef.get(), 0))
                .filter(new io.reactivex.functions.Predicate<List<HdrezkaFilm>>() {
                    @Override
                    public boolean test(List<HdrezkaFilm> films) {
                        return films != null && films.size() > 0;
                    }
                })
                .onErrorResumeNext(io.reactivex.Observable.empty())
                ;
    }

    /**
     * Same request with "watching" and no fallback; errors and empty lists give an empty stream.
     */
    public io.reactivex.Observable<List<HdrezkaFilm>> getWatchingFilms() {
        if (!AppSettings.hasHdCategory(contextRef.get())) return io.reactivex.Observable.empty();

        return new HdrezkaApi()
                .getFilms(contextRef.get(), "new", "watching", null, null, 0, 1)
                .map(new io.reactivex.functions.Function<Films, List<HdrezkaFilm>>() {
                    @Override
                    public List<HdrezkaFilm> apply(Films films) {
                        return films.getItems();
                    }
                })
                .filter(new io.reactivex.functions.Predicate<List<HdrezkaFilm>>() {
                    @Override
                    public boolean test(List<HdrezkaFilm> films) {
                        return films != null && films.size() > 0;
                    }
                })
                .onErrorResumeNext(io.reactivex.Observable.empty())
                ;
    }

}

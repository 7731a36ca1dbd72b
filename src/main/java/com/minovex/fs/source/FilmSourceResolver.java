/*
 * Turns a film reference (a URL, a Film, or just a source id) into a Film loaded from the
 * currently selected video source, falling back to searches when no direct link works. findFilm is
 * the entry point. resolveSource first picks a source id and URL from the arguments and from links
 * stored in FilmRefStore, then asks VBDbClient to translate that pick to the active source. The
 * per-ref step then loads by URL through loadFilmByRef, goes straight to KinopoiskSearch for
 * source 15, or searches by film metadata when no URL is left. The resulting film gets fixes from
 * FilmFixesImporter and show status from its Refs; the active source is re-read from
 * DataSourceFactory at each step instead of being kept in shared state.
 */
package com.minovex.fs.source;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.database.FilmFixesImporter;
import com.minovex.fs.database.FilmRefStore;
import com.minovex.fs.util.EpisodeFormatter;
import com.minovex.fs.util.UrlUtils;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.ShowStatus;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.hdrezka.HdrezkaApi;
import dkc.video.services.hdrezka.HdrezkaFilm;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.vbdb.Refs;
import dkc.video.services.vbdb.VBDbClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

public class FilmSourceResolver {

    /**
     * When a film is passed in, the no-URL and by-URL branches fall back to emitting that same
     * film if their lookups find nothing. The source-15 branch has no such fallback, so it can end
     * empty.
     */
    public static Observable<Film> findFilm(Context context, String filmRef, Film film, int sourceId) {
        return resolveSource(context, filmRef, film, sourceId)
                .flatMap(new Function<SourceRef, Observable<Film>>() {
                    @Override
                    public Observable<Film> apply(final SourceRef ref) {
                        // A missing URL means resolveSource ended on an id below 3 or found no
                        // URL, so the film is matched by its metadata instead.
                        if (TextUtils.isEmpty(ref.getUrl())) {
                            return searchFilmInSource(context, film)
                                    .switchIfEmpty(film != null ? Observable.just(film) : Observable.empty());
                        }
                        // Source-15 refs load details directly by the id parsed from the URL. If
                        // that gives nothing, the active source is searched with the film's
                        // metadata.
                        if (ref.sourceId == 15) {
                            String kpId = KPUrlUtils.extractFilmId(ref.url);
                            return KinopoiskSearch.getFilmById(context, kpId)
                                    .switchIfEmpty(searchFilmInSource(context, film));
                        }
                        return loadFilmByRef(context, ref, film)
                                .switchIfEmpty(film != null ? Observable.just(film) : Observable.empty());
                    }
                })
                .flatMap(new Function<Film, ObservableSource<Film>>() {
                    @Override
                    public ObservableSource<Film> apply(Film film) throws Exception {
                        // defaultIfEmpty keeps the film when no fix applies, so the stream does
                        // not end empty at this step.
                        return FilmFixesImporter.applyFilmFixes(context, film).toObservable().defaultIfEmpty(film);
                    }
                })
                .map(new Function<Film, Film>() {
                    @Override
                    public Film apply(Film film) throws Exception {
                        // Only FilmWithRefs carries Refs. A status string is applied to the
                        // episode data, and the finished flag marks an existing ShowStatus as
                        // finished; other films pass through unchanged.
                        if (film != null && film instanceof FilmWithRefs) {
                            final Refs refs = ((FilmWithRefs) film).getRefs();
                            if (refs != null) {
                                if (!TextUtils.isEmpty(refs.status))
                                    EpisodeFormatter.applyStatus((FilmWithRefs) film, refs.status);
                                if (refs.finished) {
                                    final ShowStatus status = ((FilmWithRefs) film).getShowStatus();
                                    if (status != null)
                                        status.setShowFinished(true);
                                }
                            }
                        }
                        return film;
                    }
                });
    }

    /**
     * Holds the source id and URL passed between the resolution steps. The url field is written
     * only through setUrl, so it is always normalized, and a null URL means no direct link is
     * known.
     */
    private static class SourceRef {
        private int sourceId;
        private String url;

        public int getSourceId() {
            return sourceId;
        }

        public String getUrl() {
            return url;
        }

        public void setSourceId(int value) {
            sourceId = value;
        }

        public void setUrl(String value) {
            url = UrlUtils.normalizeUrl(value);
        }

        public SourceRef() {
        }

        public SourceRef(String url, int sourceId) {
            setSourceId(sourceId);
            setUrl(url);
        }
    }

    // Source ids: 40 hdrezka, 15 kinopoisk, 6 filmix, 51/52 themoviedb movie/tv, 50 thetvdb
    private static int detectSourceId(String url) {
        // Checks run in order and the first match wins. For example, a URL containing both
        // "themoviedb/movie" and "thetvdb" gives 51. A null, empty or unrecognized URL gives 0,
        // which resolveSource treats as unknown.
        if (!TextUtils.isEmpty(url)) {
            if (UrlUtils.isHdrezkaUrl(url)) {
                return 40;
            }
            if (url.contains("kinopoisk")) {
                return 15;
            }
            if (UrlUtils.isFilmixUrl(url)) {
                return 6;
            }
            if (url.contains("themoviedb/movie")) {
                return 51;
            }
            if (url.contains("themoviedb/tv")) {
                return 52;
            }
            if (url.contains("thetvdb")) {
                return 50;
            }
        }
        return 0;
    }

    /**
     * Works in two stages: a synchronous pick of source id and URL, then a remote translation of
     * that pick to the active source id. When the remote lookup fails or finds no usable link for
     * the active source, the untranslated ref is emitted.
     */
    private static Observable<SourceRef> resolveSource(final Context context,
                                                final String filmRef,
                                                final Film film,
                                                final int sourceId) {
        return Observable.fromCallable(new Callable<SourceRef>() {
            @Override
            public SourceRef call() {
                String filmUrl = filmRef;
                // A recognized URL fixes the source. Otherwise the film's own source and URL are
                // used, or, with no film, the passed sourceId with filmRef kept as the URL. If
                // sourceId is not positive, the id stays 0.
                int refSourceId = detectSourceId(filmRef);
                if (refSourceId == 0) {
                    if (film != null) {
                        refSourceId = film.getSourceId();
                        filmUrl = film.getUrl();
                    } else if (sourceId > 0) {
                        refSourceId = sourceId;
                    }
                }

                VideoSource currentSource = DataSourceFactory.getSource(context);
                int currentSourceCategory = currentSource.getCatalogId();

                // Stored links are consulted only when a film is known and its id is below 3 or
                // differs from the active source. A film already on the active source with an id
                // of 3 or more keeps its own URL.
                if (film != null && (refSourceId < 3 || currentSource.getSourceId() != refSourceId)) {

                    final FilmRefStore refs = new FilmRefStore(context);

                    final String hdrezkaUrl = refs.getHdrezkaUrl(film);
                    final String filmixUrl = refs.getFilmixUrl(film);

                    // catalog 1 prefers hdrezka links, catalog 2 filmix links
                    if (!TextUtils.isEmpty(hdrezkaUrl) && currentSourceCategory == 1) {
                        filmUrl = hdrezkaUrl;
                        refSourceId = 40;
                    } else if (!TextUtils.isEmpty(filmixUrl) && currentSourceCategory == 2) {
                        filmUrl = filmixUrl;
                        refSourceId = 6;
                    } else if (refSourceId < 3 || TextUtils.isEmpty(filmUrl)) {
                        String kpId = refs.getKpId(film);
                        if (!TextUtils.isEmpty(kpId)) {
                            filmUrl = String.format("http://www.kinopoisk.ru/film/%s/", kpId);
                            refSourceId = 15;
                        } else {
                            filmUrl = film.getUrl();
                            refSourceId = film.getSourceId();
                        }
                    }

                    // If the id is still below 3, any stored filmix link is taken first, then any
                    // hdrezka link, whatever the catalog. Example: a film with source 1, no stored
                    // kp id, only an hdrezka link and catalog 2; the step above resets to source
                    // 1, and this step picks 40.
                    if (refSourceId < 3) {
                        if (!TextUtils.isEmpty(filmixUrl)) {
                            filmUrl = filmixUrl;
                            refSourceId = 6;
                        } else if (!TextUtils.isEmpty(hdrezkaUrl)) {
                            filmUrl = hdrezkaUrl;
                            refSourceId = 40;
                        }
                    }
                }

                // Ids below 3 drop the URL, so findFilm later searches instead of loading by link.
                String url = refSourceId < 3 ? null : filmUrl;
                final SourceRef ref = new SourceRef(url, refSourceId);

                return ref;
            }
        }).flatMap(new Function<SourceRef, Observable<SourceRef>>() {
            @Override
            public Observable<SourceRef> apply(final SourceRef ref) {
                final VideoSource currentSource = DataSourceFactory.getSource(context);
                final int currentSourceId = currentSource.getSourceId();
                // A ref already on the active source needs no translation.
                if (currentSourceId == ref.sourceId)
                    return Observable.just(ref);

                // Only sources 15, 6 and 40 have an id parser here. Other ids, or a URL that
                // yields no id, skip the remote lookup and keep the ref as is.
                String refId = null;
                if (ref.sourceId == 15) {
                    refId = KPUrlUtils.extractFilmId(ref.url);
                } else if (ref.sourceId == 6) {
                    refId = FilmixUtils.extractFilmId(ref.url);
                } else if (ref.sourceId == 40) {
                    refId = HdrezkaFilm.getIdFromUrl(ref.url);
                }

                if (!TextUtils.isEmpty(refId))
                    return new VBDbClient(context)
                            .fetchRefs(ref.getSourceId(), refId)
                            .onErrorResumeNext(Observable.empty())
                            .flatMap(new Function<Refs, Observable<SourceRef>>() {
                                @Override
                                public Observable<SourceRef> apply(Refs resp) {
                                    if (resp != null) {
                                        // A translated ref is built only for the active source's
                                        // own link. Placeholder filmix links and hdrezka links
                                        // without search text are rejected; the resulting empty
                                        // stream lets defaultIfEmpty emit the original ref.
                                        if (currentSourceId == 6 && !TextUtils.isEmpty(resp.filmix)) {
                                            if (FilmixUtils.isNotPlaceholder(resp.filmix))
                                                return Observable.just(new SourceRef(resp.filmix, 6));
                                        } else if (currentSourceId == 40 && !TextUtils.isEmpty(resp.hdrezka)) {
                                            if (HdrezkaApi.hasSearchText(resp.hdrezka))
                                                return Observable.just(new SourceRef(resp.hdrezka, 40));
                                        } else if (currentSourceId == 15 && !TextUtils.isEmpty(resp.kp)) {
                                            return Observable.just(new SourceRef(KPUrlUtils.buildFilmPageUrl(resp.kp), 15));
                                        }
                                    }
                                    return Observable.empty();
                                }
                            })
                            .defaultIfEmpty(ref);
                return Observable.just(ref);
            }
        });
    }

    /**
     * Asks the active source to resolve the film by metadata, then falls back to a kinopoisk
     * match. A null film gives an empty stream.
     */
    private static Observable<Film> searchFilmInSource(final Context context, final Film film) {
        VideoSource source = DataSourceFactory.getSource(context);
        if (film != null)
            return source.resolveFilm(film, true)
                    .switchIfEmpty(KinopoiskSearch.findFilmForSuggestion(context, film));
        else
            return Observable.empty();
    }

    private static Observable<Film> loadFilmByRef(final Context context, final SourceRef ref, final Film film) {
        // The URL path runs only when the source returned by chooseSource reports the ref's own
        // id. Otherwise, with a film, fixes are applied first and the fixed film is searched by
        // metadata.
        if (!TextUtils.isEmpty(ref.getUrl()) && ref.getSourceId() == chooseSource(context, ref).getSourceId())
            return FilmFixesImporter.resolveFilmUrl(context, ref.url, ref.sourceId)
                    .toObservable()
                    .flatMap(new Function<String, Observable<Film>>() {
                        @Override
                        public Observable<Film> apply(String url) throws Exception {
                            // Loading runs in this order: the URL, as rewritten by
                            // FilmFixesImporter, on the chosen source, with load errors treated as
                            // empty; then a film from another source found through the remote
                            // refs; then a kinopoisk match for the original film.
                            return chooseSource(context, ref)
                                    .getFilmByUrl(UrlUtils.normalizeUrl(url))
                                    .onErrorResumeNext(Observable.empty())
                                    .switchIfEmpty(loadFilmFromRefs(context, ref))
                                    .switchIfEmpty(KinopoiskSearch.findFilmForSuggestion(context, film));
                        }
                    });
        else if (film != null)
            return FilmFixesImporter.applyFilmFixes(context, film)
                    .toObservable()
                    .flatMap(new Function<Film, Observable<Film>>() {
                        @Override
                        public Observable<Film> apply(Film film) throws Exception {
                            return searchFilmInSource(context, film);
                        }
                    });
        else
            return Observable.empty();
    }

    /**
     * Fetches cross-source refs for the ref's own id and loads from the first other source with a
     * usable link, checked in the order 15, 40, 6. The ref's own source is always skipped, and
     * errors at either network step end as an empty stream.
     */
    private static Observable<Film> loadFilmFromRefs(final Context context, final SourceRef filmRef) {
        final String refId;
        if (filmRef.sourceId == 15) {
            refId = KPUrlUtils.extractFilmId(filmRef.url);
        } else if (filmRef.sourceId == 6) {
            refId = FilmixUtils.extractFilmId(filmRef.url);
        } else if (filmRef.sourceId == 40) {
            refId = HdrezkaFilm.getIdFromUrl(filmRef.url);
        } else refId = null;

        if (!TextUtils.isEmpty(refId))
            return new VBDbClient(context)
                    .fetchRefs(filmRef.sourceId, refId)
                    .onErrorResumeNext(Observable.empty())
                    .flatMap(new Function<Refs, Observable<Film>>() {
                        @Override
                        public Observable<Film> apply(Refs resp) {
                            if (resp != null) {
                                if (!TextUtils.isEmpty(resp.kp) && filmRef.getSourceId() != 15)
                                    return KinopoiskSearch.getFilmById(context, resp.kp);
                                else if (!TextUtils.isEmpty(resp.hdrezka) && filmRef.getSourceId() != 40 && HdrezkaApi.hasSearchText(resp.hdrezka))
                                    return new HdrezkaSource(context).getFilmByUrl(resp.hdrezka);
                                else if (!TextUtils.isEmpty(resp.filmix) && filmRef.getSourceId() != 6 && FilmixUtils.isNotPlaceholder(resp.filmix))
                                    return new FilmixSource(context).getFilmByUrl(resp.filmix);
                            }
                            return Observable.empty();
                        }
                    })
                    .onErrorResumeNext(Observable.empty());
        else
            return Observable.empty();
    }

    /**
     * Returns a dedicated source for a ref with id 40 or 6 that has a URL and differs from the
     * active source. In every other case it returns the active source, and loadFilmByRef compares
     * the returned id with the ref's id to decide whether to load directly.
     */
    private static VideoSource chooseSource(final Context context, final SourceRef ref) {
        VideoSource source = DataSourceFactory.getSource(context);

        if (!TextUtils.isEmpty(ref.getUrl()) && source.getSourceId() != ref.getSourceId()) {
            if (ref.getSourceId() == 40)
                source = new HdrezkaSource(context);
            else if (ref.getSourceId() == 6)
                source = new FilmixSource(context);
        }

        return source;
    }

}

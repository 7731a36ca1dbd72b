/*
 * Searches torrent sources by free-text query or by film and emits one list of torrents per source
 * that returned results. Each entry point first builds a bundle of enabled, priority-sorted source
 * ids. The mapper classes then fan out over that bundle, call searchBySource or searchBySourceFilm
 * for each id, and pass the search through the torrentCache built here. The context and
 * torrentCache fields are package-private because those mappers read them.
 */
package com.minovex.fs.film;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.database.FilmRefStore;
import com.minovex.fs.sources.SourceComparator;
import com.minovex.fs.sources.VideoSources;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.StorageUtils;

import app.cache.torrent.TorrentCache;
import app.features.FeatureFlags;
import app.json.GsonSerializer;

import dkc.video.hdbox.profiles.AppProfile;
import dkc.video.hdbox.profiles.ProfileManager;
import dkc.video.hdbox.torrents.Filters;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.TorrentVideo;
import dkc.video.services.fasttorr.FastApi;
import dkc.video.services.hurtom.HurtomApi;
import dkc.video.services.kinozal.KinozalApi;
import app.video.services.rarbg.RarbgApi;
import app.video.services.rutor.RutorApi;
import dkc.video.services.tlook.TLookApi;
import dkc.video.services.tparserm.TparserMApi;
import dkc.video.services.yohoho.YohohoApi;
import dkc.video.services.yts.YTSService;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.rx_cache2.internal.RxCache;

import java.util.Collections;
import java.util.List;

public class TorrentSearcher {
    TorrentCache torrentCache;
    Context context;

    public TorrentSearcher(Context context) {
        this.context = context;
        // Priorities are loaded before any source ids are sorted; getEnabledSources reloads them
        // again each time it builds a bundle.
        VideoSources.loadPriorities(context);
        AppInitializer.initFilmix(context);
        app.settings.AppSettings.configureDns(context, false);

        // Done before any search because TorrentFilterStep and IdTorrentFilterStep read these
        // shared settings for every result list.
        Filters.Companion.getSettings().refresh(context);

        RxCache.Builder cb = new RxCache.Builder();
        // When a search fails, RxCache serves expired data stored under the same key instead, if
        // there is any.
        cb.useExpiredDataIfLoaderNotAvailable(true);
        // Entries are persisted through GsonSerializer in the directory StorageUtils.getCacheDir
        // gives for "dataCache", so they outlive this object.
        RxCache mRxCache = cb.persistence(StorageUtils.getCacheDir(context, "dataCache"), new GsonSerializer());
        torrentCache = mRxCache.using(TorrentCache.class);
    }



    /**
     * Emits at most one bundle holding the given ids that pass the enable checks, sorted by
     * SourceComparator, and emits nothing when no id passes. For example, with the feature flag
     * off only 33 can pass, so the default list yields a bundle of just 33 if that source is
     * enabled, and nothing otherwise.
     */
    private static io.reactivex.Observable<TorrentBundle> getEnabledSources(final Context context, Integer[] sources) {
        return io.reactivex.Observable.fromArray(sources)
                .filter(new Predicate<Integer>() {
                    @Override
                    public boolean test(Integer s) {
                        // Source 33 skips the feature-flag check; every other id needs both its
                        // own enable setting and the flag.
                        return VideoSources.isTorrentSourceEnabled(context, s) &&
                                (s == 33 ||
                                        FeatureFlags.isEnabled(context));
                    }
                })
                .toList()
                .toObservable()
                .map(new Function<List<Integer>, TorrentBundle>() {
                    @Override
                    public TorrentBundle apply(List<Integer> sourceIds) {
                        TorrentBundle bundle = new TorrentBundle();
                        // Reloaded right before sorting, so SourceComparator sees the priorities
                        // as loaded now rather than at construction.
                        VideoSources.loadPriorities(context);
                        if (sourceIds != null) {
                            Collections.sort(sourceIds, new SourceComparator());
                            bundle.sourceIds.addAll(sourceIds);
                        }
                        return bundle;
                    }
                })
                .filter(new Predicate<TorrentBundle>() {
                    @Override
                    public boolean test(TorrentBundle bundle) {
                        // toList emits a list even when nothing passed the filter, so this check
                        // is what turns an empty selection into no emission.
                        return bundle != null && bundle.sourceIds.size() > 0;
                    }
                });
    }

    /**
     * Bundle for source 31 alone, carrying kpId. Nothing is emitted when 31 is disabled or when
     * getKinopoiskId emits nothing.
     */
    private static io.reactivex.Observable<TorrentBundle> getProfileSources(final Context context, final Film film) {
        // The flatMap body runs only for an emitted bundle, so getKinopoiskId is called only when
        // 31 passed getEnabledSources.
        return getEnabledSources(context, new Integer[]{31})
                .flatMap(new Function<TorrentBundle, io.reactivex.Observable<TorrentBundle>>() {
                    @Override
                    public io.reactivex.Observable<TorrentBundle> apply(final TorrentBundle bundle) {
                        // Fully qualified because the imported com.minovex.fs.sources.VideoSources
                        // shadows the same-package class of that name.
                        return com.minovex.fs.film.VideoSources.getKinopoiskId(context, film)
                                .map(new Function<String, TorrentBundle>() {
                                    @Override
                                    public TorrentBundle apply(String kpId) {
                                        // This mutates the one bundle instance. If getKinopoiskId emitted
                                        // more than once, every emission would be the same object
                                        // holding the latest id.
                                        bundle.kpId = kpId;
                                        return bundle;
                                    }
                                });
                    }
                });
    }

    /**
     * The eight ids searchBySource handles; array order does not set search order, since
     * getEnabledSources re-sorts with SourceComparator.
     */
    private static io.reactivex.Observable<TorrentBundle> getDefaultSources(Context context) {
        return getEnabledSources(context, new Integer[] {33,
                41,
                32,
                34,
                35,
                31,
                37,
                39});
    }

    /**
     * Source 31 is left out of the first array and gets its own bundle from getProfileSources,
     * because only that bundle carries kpId; merge passes on bundles from both as they arrive, and
     * each is expanded by its own FilmTorrentsMapper call.
     */
    private static io.reactivex.Observable<TorrentBundle> getSourcesForFilm(Context context, Film film) {
        return io.reactivex.Observable.merge(getEnabledSources(context, new Integer[] {33,
                41,
                36,
                37,
                38,
                39,
                32,
                34,
                35
                }),
                getProfileSources(context, film));
    }

    private io.reactivex.Observable<List<TorrentVideo>> searchYts(Film film) {
        return new YTSService().getTorrents(film);
    }

    /**
     * Profile info is null when no profile is stored for 33, and is passed to the API as is.
     */
    private io.reactivex.Observable<List<TorrentVideo>> searchHurtom(String filmName) {
        return new HurtomApi(context, getHurtomProfileInfo(context))
                .searchTorrentsByTitle(filmName, getHurtomSort(context));
    }

    // Site-specific sort codes
    private static int getHurtomSort(Context context) {
        // The stored setting is matched case-insensitively: "seed" gives 10, "leech" 11, "size" 7,
        // and anything else, null included, stays 1; e.g. "SEED" gives 10.
        int sort = 1;
        String sortString = AppSettings.getTorrentsSort(context);
        if ("seed".equalsIgnoreCase(sortString)) sort = 10;
        else if ("leech".equalsIgnoreCase(sortString)) sort = 11;
        else if ("size".equalsIgnoreCase(sortString)) sort = 7;
        return sort;
    }

    private io.reactivex.Observable<List<TorrentVideo>> searchHurtomFilm(Film film) {
        return new HurtomApi(context, getHurtomProfileInfo(context))
                .searchFilm(film, FilmLookup.isSeries(film), getHurtomSort(context));
    }

    /**
     * Returns the stored profile info for source 33, or null when no such profile exists or
     * getProfile returns null.
     */
    public static String getHurtomProfileInfo(Context context) {
        String profileInfo = null;
        if (ProfileManager.hasProfile(context, 33)) {
            AppProfile profile = ProfileManager.getProfile(context, 33);
            if (profile != null) profileInfo = profile.getProfileInfo();
        }
        return profileInfo;
    }

    private io.reactivex.Observable<List<TorrentVideo>> searchFastFilm(Film film) {
        return new FastApi().getTorrentsByFilm(film);
    }

    private io.reactivex.Observable<List<TorrentVideo>> searchFast(String filmName) {
        return new FastApi().getTorrentsByQuery(filmName);
    }

    private io.reactivex.Observable<List<TorrentVideo>> searchYohohoFilm(Film film) {
        return new YohohoApi().searchTorrentsForFilm(film);
    }

    private io.reactivex.Observable<List<TorrentVideo>> searchYohoho(String filmName) {
        return new YohohoApi().searchTorrents(filmName);
    }

    private io.reactivex.Observable<List<TorrentVideo>> searchTparserMFilm(Film film) {
        return new TparserMApi().searchByFilm(film, FilmLookup.isSeries(film));
    }


    private io.reactivex.Observable<List<TorrentVideo>> searchTparserM(String filmName) {
        return new TparserMApi().searchTorrents(filmName, false);
    }

    private io.reactivex.Observable<List<TorrentVideo>> searchKinozal(String title) {
        // The proxy setting for source 41 is read on every call, so a changed setting applies to
        // the next search.
        return new KinozalApi(context, VideoSources.usesProxy(context, 41))
                .searchByTitle(title, getKinozalSort(context), false);
    }

    private io.reactivex.Observable<List<TorrentVideo>> searchKinozalFilm(Film film) {
        return new KinozalApi(context, VideoSources.usesProxy(context, 41))
                .searchByFilm(film, getKinozalSort(context), FilmLookup.isSeries(film));
    }

    private static int getKinozalSort(Context context) {
        // Same setting mapped to this site's codes: "seed" gives 1, "leech" 2, "size" 3, and any
        // other value, null included, 0.
        int sort = 0;
        String sortString = AppSettings.getTorrentsSort(context);
        if ("seed".equalsIgnoreCase(sortString)) sort = 1;
        else if ("leech".equalsIgnoreCase(sortString)) sort = 2;
        else if ("size".equalsIgnoreCase(sortString)) sort = 3;
        return sort;
    }

    /**
     * Picks one id lookup in a fixed order: the IMDb id from the film's refs when present and
     * non-empty, else the TVDB id from FilmRefStore, else the TMDB id; with none of them it
     * completes empty. toList gathers each search's items into one list, so a successful search
     * emits exactly one list.
     */
    private io.reactivex.Observable<List<TorrentVideo>> searchRarbgFilm(Film film) {
        if (film instanceof FilmWithRefs) {
            final FilmWithRefs filmWithRefs = (FilmWithRefs) film;
            if (filmWithRefs.getRefs() != null) {
                String imdbId = filmWithRefs.getRefs().imdb;
                if (!TextUtils.isEmpty(imdbId))
                    return new RarbgApi().searchByImdb(imdbId, AppSettings.getTorrentsSort(context)).toList().toObservable();
            }
        }

        // A FilmWithRefs whose imdb is empty or whose refs are null also falls through to here.
        String tvdbId = new FilmRefStore(context).getTvdbId(film);
        if (!TextUtils.isEmpty(tvdbId)) {
            return new RarbgApi().searchByTVDb(tvdbId, AppSettings.getTorrentsSort(context)).toList().toObservable();
        } else {
            String tmdbId = new FilmRefStore(context).getTmdbId(film);
            if (!TextUtils.isEmpty(tmdbId)) {
                return new RarbgApi().searchByTmdb(tmdbId, AppSettings.getTorrentsSort(context)).toList().toObservable();
            }
        }
        return io.reactivex.Observable.empty();
    }

    private io.reactivex.Observable<List<TorrentVideo>> searchRarbg(String title) {
        // An empty or null title returns an empty stream without creating a RarbgApi.
        if (!TextUtils.isEmpty(title))
            return new RarbgApi().search(title, AppSettings.getTorrentsSort(context)).toList().toObservable();
        return io.reactivex.Observable.empty();
    }

    /**
     * Resolves the film's id on that site first and fetches torrents only for non-empty ids,
     * gathering them into one list; any error, in resolution or fetch, ends the stream empty
     * instead of failing.
     */
    private io.reactivex.Observable<List<TorrentVideo>> searchFilmLocal(final Film film) {
        final boolean isSeries = FilmLookup.isSeries(film);
        return FilmixSource.resolveFilmId(context, film, isSeries)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String filmId) throws Exception {
                        return !TextUtils.isEmpty(filmId);
                    }
                })
                .flatMap(new Function<String, io.reactivex.ObservableSource<List<TorrentVideo>>>() {
                    @Override
                    public io.reactivex.ObservableSource<List<TorrentVideo>> apply(String filmId) throws Exception {
                        return FilmixSource.createApi(context)
                                .getTorrents(film, filmId, isSeries)
                                .toList()
                                .toObservable();
                    }
                })
                .onErrorResumeNext(io.reactivex.Observable.<List<TorrentVideo>>empty());
    }


    private static String getTLookSort(Context context) {
        // Unlike the other sort helpers this yields a string: "size" gives "size", "seed" and
        // "leech" both give the same empty string, and anything else gives "date".
        String sort = "date";
        String sortString = AppSettings.getTorrentsSort(context);
        if ("seed".equalsIgnoreCase(sortString)) sort = "";
        else if ("leech".equalsIgnoreCase(sortString)) sort = "";
        else if ("size".equalsIgnoreCase(sortString)) sort = "size";
        return sort;
    }

    private io.reactivex.Observable<List<TorrentVideo>> searchTLookFilm(Film film) {
        return new TLookApi(context).searchFilm(film, FilmLookup.isSeries(film), getTLookSort(context));
    }

    private io.reactivex.Observable<List<TorrentVideo>> searchTLook(String title) {
        return new TLookApi(context).searchTorrents(title, getTLookSort(context), false);
    }


    private static int getRutorSort(Context context) {
        // "seed" gives 2, "leech" 4, "size" 8, and any other value, null included, 0.
        int sort = 0;
        String sortString = AppSettings.getTorrentsSort(context);
        if ("seed".equalsIgnoreCase(sortString)) sort = 2;
        else if ("leech".equalsIgnoreCase(sortString)) sort = 4;
        else if ("size".equalsIgnoreCase(sortString)) sort = 8;
        return sort;
    }

    /**
     * kpId receives bundle.kpId from SourceTorrentsMapper.
     */
    private io.reactivex.Observable<List<TorrentVideo>> searchRutorFilm(Film film,  String kpId, boolean isSeries) {
        return new RutorApi(context, VideoSources.usesProxy(context, 31))
                .searchMovie(kpId, film, isSeries, getRutorSort(context));
    }

    private io.reactivex.Observable<List<TorrentVideo>> searchRutor(String title) {
        return new RutorApi(context, VideoSources.usesProxy(context, 31))
                .searchByQuery(title, 1, getRutorSort(context));
    }

    /**
     * Dispatch for free-text searches, called from IdSourceTorrentsMapper; eight ids are handled,
     * and 36, 38 or any unknown id return an empty stream.
     */
    final io.reactivex.Observable<List<TorrentVideo>> searchBySource(Integer sourceId, String query) {
        if (sourceId == 33) return searchHurtom(query);
        else if (sourceId == 32) return searchFast(query);
        else if (sourceId == 34) return searchYohoho(query);
        else if (sourceId == 35) return searchTparserM(query);
        else if (sourceId == 39) return searchTLook(query);
        else if (sourceId == 37) return searchRarbg(query);
        else if (sourceId == 31) return searchRutor(query);
        else if (sourceId == 41) return searchKinozal(query);
        return io.reactivex.Observable.empty();
    }

    /**
     * Dispatch for film searches, called from SourceTorrentsMapper; ten ids are handled, kpId is
     * used only for 31, and unknown ids return an empty stream.
     */
    final io.reactivex.Observable<List<TorrentVideo>> searchBySourceFilm(Integer sourceId, Film film,  String kpId) {
        if (sourceId == 33) return searchHurtomFilm(film);
        else if (sourceId == 38) return searchYts(film);
        else if (sourceId == 36) return searchFilmLocal(film);
        else if (sourceId == 37) return searchRarbgFilm(film);
        else if (sourceId == 32) return searchFastFilm(film);
        else if (sourceId == 34) return searchYohohoFilm(film);
        else if (sourceId == 35) return searchTparserMFilm(film);
        else if (sourceId == 39) return searchTLookFilm(film);
        else if (sourceId == 31) return searchRutorFilm(film, kpId, FilmLookup.isSeries(film));
        else if (sourceId == 41) return searchKinozalFilm(film);
        return io.reactivex.Observable.empty();
    }

    public io.reactivex.Observable<List<TorrentVideo>> searchTorrents(String query, boolean forceUpdate) {
        // Free-text entry point: a null or empty query returns an empty stream at once. Otherwise
        // IdTorrentsMapper expands the default bundle per source, and a true forceUpdate evicts
        // each cached query result so every source is searched again.
        if (TextUtils.isEmpty(query)) return io.reactivex.Observable.empty();

        return getDefaultSources(context)
                .flatMap(new IdTorrentsMapper(this, query, forceUpdate));

    }

    public io.reactivex.Observable<List<TorrentVideo>> searchFilmTorrents(final Film film, final boolean forceUpdate) {
        // Film entry point: a null film returns an empty stream; otherwise every film bundle goes
        // through FilmTorrentsMapper, and lists from all sources are merged as they are emitted.
        if (film == null) return io.reactivex.Observable.empty();

        return getSourcesForFilm(context, film)
                .flatMap(new FilmTorrentsMapper(this, film, forceUpdate));
    }
}

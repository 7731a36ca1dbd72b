package com.minovex.fs.film;

import com.minovex.fs.database.WatchHistoryDb;
import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.database.FilmRefStore;
import com.minovex.fs.source.KinopoiskSearch;
import com.minovex.fs.sources.SourceComparator;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.CommonUtils;

import app.features.FeatureFlags;
import app.video.network.UserAgent;
import dkc.video.services.ServiceUtils;
import dkc.video.services.alloha.AllohaService;
import dkc.video.services.ashdi.AshdiService;
import dkc.video.services.ashdi.model.Movie;
import dkc.video.services.bazon.BazonService;
import dkc.video.services.bigfilm.BigFilmService;
import dkc.video.services.cdnmovies.CDNMoviesService;
import dkc.video.services.emule.EmuleService;
import dkc.video.services.entities.EmbedVideoStream;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.filmozavr.FilmozavrService;
import dkc.video.services.hdrezka.HdrezkaApi;
import dkc.video.services.hdvbl.HdvblService;
import dkc.video.services.kinolive.KinoLiveService;
import dkc.video.services.kodik.KodikService;
import dkc.video.services.lookbase.LookbaseService;
import dkc.video.services.m3u8.M3U8Api;
import dkc.video.services.namba.NambaMoviesService;
import dkc.video.services.namba.converters.SearchItem;
import dkc.video.services.simpsonsua.SimpsonsApi;
import dkc.video.services.tortuga.TortugaApi;
import dkc.video.services.uakinoclub.UAKinoApi;
import dkc.video.services.uakinoclub.UAKinoFilm;
import dkc.video.services.ustore.UstoreService;
import dkc.video.services.videocdn.VideoCDNService;
import dkc.video.services.videoframe.VideoFrameApi;
import dkc.video.services.youtube.YoutubeApi;
import dkc.video.services.zombie.ZombieService;
import dkc.video.services.zombie.model.ZombieVideoStream;
import dkc.video.services.zona.AndZonaFilm;
import dkc.video.services.zona.BaseZonaFilm;
import dkc.video.services.zona.SearchResponse;
import dkc.video.services.zona.ZonaApi;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Collects playable videos for one film from many services, each identified by a numeric source
 * id, and merges them into one stream. Each source's errors and timeouts become empty results, so
 * one failing source never ends the whole search.
 */
public class VideoSources {

    private Context context;
    private M3U8Api m3u8Api;

    /**
     * Both thresholds are computed once, when the class loads, and do not move afterwards in a
     * long-lived process. Here 14 days = 1,209,600,000 ms, and the L suffix keeps the
     * multiplication in long.
     */
    private static final long cacheThreshold = System.currentTimeMillis() - 14 * 24 * 60 * 60 * 1000L;  //14 дней
    /**
     * This value is in seconds and is cast to int to match the int block fields read in
     * filterBlocked. Here 175 days = 15,120,000 s, which fits int arithmetic. The cast holds only
     * while epoch seconds stay below 2^31.
     */
    private static final int recentThreshold = (int) ((System.currentTimeMillis() / 1000) - 175 * 24 * 60 * 60); //175 дней

    /**
     * Sets up the shared state that the loaders read later: the default user agent used by
     * applyReferers, the source priorities used when sorting, and the DNS setup.
     */
    public VideoSources(Context context) {
        this.context = context;
        UserAgent.Companion.init(context);
        com.minovex.fs.sources.VideoSources.loadPriorities(context);

        AppInitializer.initFilmix(context);
        app.settings.AppSettings.configureDns(context, false);
        FilmixSource.clearState(context);
    }

    /**
     * Emits nothing when the film carries no simpsonsua ref. There is no search fallback for this
     * source.
     */
    private Observable<Video> loadSimpsonsua(final Context context, Film film) {
        return getSimpsonsRef(film)
                .flatMap(new Function<String, ObservableSource<Video>>() {
                    @Override
                    public ObservableSource<Video> apply(String ref) throws Exception {
                        return new SimpsonsApi(context).getVideo(ref);
                    }
                });
    }

    /**
     * The ref is read on subscription. A missing ref or a null refs object becomes "", and the
     * filter then drops it, so subscribers see either a non-empty ref or nothing.
     */
    static Observable<String> getSimpsonsRef(final Film film) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null) {
                    String ref = ((FilmWithRefs) film).getRefs().simpsonsua;
                    if (!TextUtils.isEmpty(ref)) return ref;
                }
                return "";
            }
        })
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                });
    }

    private Observable<Video> loadTortuga(Film film) {
        return getTortugaRef(film)
                .flatMap(new Function<String, ObservableSource<Video>>() {
                    @Override
                    public ObservableSource<Video> apply(String ref) throws Exception {
                        return new TortugaApi().getVideo(ref);
                    }
                });

    }

    /**
     * Same read-then-filter shape as getSimpsonsRef, for the tortuga ref.
     */
    static Observable<String> getTortugaRef(final Film film) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (film instanceof FilmWithRefs) {
                    String ref = ((FilmWithRefs) film).getRefs().tortuga;
                    if (!TextUtils.isEmpty(ref)) return ref;
                }
                return "";
            }
        })
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                });
    }

    /**
     * A stored uakinoclub ref wins over a search, and errors from either path end quietly as
     * empty. A null film gives empty.
     */
    static Observable<UAKinoFilm> findUakinoFilm(final Context context, final Film film) {
        if (film == null)
            return Observable.empty();

        if (film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null) {
            String ref = ((FilmWithRefs) film).getRefs().uakinoclub;
            if (!TextUtils.isEmpty(ref))
                return new UAKinoApi(context).loadFilm(ref, 0)
                        .onErrorResumeNext(Observable.empty());
        }

        String name1 = ServiceUtils.normalizeName(film.getName());
        // The search uses the normalized original name when there is one, and falls back to the
        // normalized local name.
        String name2 = !TextUtils.isEmpty(film.getOriginalName()) ? ServiceUtils.normalizeName(film.getOriginalName()) : name1;
        return new UAKinoApi(context).searchFilms(name2, film.getFirstYear(), 0)
                .onErrorResumeNext(Observable.empty())
                .toList().toObservable()
                .flatMap(new Function<List<UAKinoFilm>, Observable<UAKinoFilm>>() {
                    @Override
                    public Observable<UAKinoFilm> apply(List<UAKinoFilm> uaKinoFilms) {
                        if (uaKinoFilms == null || uaKinoFilms.size() == 0) {
                            return Observable.empty();
                        } else if (uaKinoFilms.size() == 1) {
                            //Сохраняем ссылку на фильм
                            new FilmRefStore(context).storeRef(film, 26, uaKinoFilms.get(0).getUrl());
                        }
                        return Observable.just(uaKinoFilms.get(0));
                    }
                });
    }

    private Observable<Video> loadUakino(final Film film) {
        return findUakinoFilm(context, film)
                .flatMap(new Function<UAKinoFilm, Observable<Video>>() {
                    @Override
                    public Observable<Video> apply(UAKinoFilm film) {
                        return new UAKinoApi(context).loadVideos(film);
                    }
                });
    }

    /**
     * The imdb id is captured when the observable is built, while the stored ustore ref is read on
     * subscription on the io scheduler. The name/imdb search runs only when no ustore ref is
     * stored.
     */
    public static Observable<String> getUstoreRef(final Context context, final Film film, final String name) {
        String x = null;
        if (film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null) {
            x = ((FilmWithRefs) film).getRefs().imdb;
        }
        final String imdb = x;

        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null) {
                    String ref = ((FilmWithRefs) film).getRefs().ustore;
                    if (!TextUtils.isEmpty(ref)) return ref;
                }
                return "";
            }
        })
                .subscribeOn(Schedulers.io())
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .switchIfEmpty(new UstoreService().findIframeUrl(name, imdb)
                        .flatMap(new Function<String, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(String ref) throws Exception {
                                if (!TextUtils.isEmpty(ref)) {
                                    // A found ref is persisted and also written back into this
                                    // film's refs. Later calls on the same object then take the
                                    // stored-ref path and skip the search.
                                    new FilmRefStore(context).notifyRef(film, "ustore", ref);
                                    //Обновляем исходную ссылку
                                    if (film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null) {
                                        ((FilmWithRefs) film).getRefs().ustore = ref;
                                    }
                                    return Observable.just(ref);
                                }
                                return Observable.empty();
                            }
                        }));
    }


    private Observable<Video> loadUstore(final Film film, final String name) {
        // The flag is read once, when the observable is built, not on each subscription.
        final boolean isAllowed = FeatureFlags.isAllowed(context);
        return getUstoreRef(context, film, name)
                .flatMap(new Function<String, ObservableSource<Video>>() {
                    @Override
                    public ObservableSource<Video> apply(String ref) throws Exception {
                        // Errors are swallowed per ref, so the merged search keeps going.
                        return new UstoreService().getVideos(ref, isAllowed)
                                //не прерывать поток
                                .onErrorResumeNext(Observable.empty());
                    }
                });
    }


    /**
     * One batch of source ids to query. kpId is passed to every loader in the batch as its ref
     * argument, and it stays null unless fetchSourceSelection fills it in.
     */
    static class SourceSelection {
        public List<Integer> sourceIds = new ArrayList<>();
        public String kpId = null;
    }

    /**
     * Emits up to three selections, merged in no fixed order: source 90 alone; the enabled secondary ids
     * after the sourceId/handlePlaylist filter, with no kpId; and the main ids with a Kinopoisk
     * id. Nothing is emitted when filterBlocked drops the film.
     */
    static Observable<SourceSelection> fetchSourceSelections(final Context context, final Film film, final int sourceId, final boolean handlePlaylist) {
        final SourceSelection selection = new SourceSelection();
        // Source 90 maps to loadYoutube. It is queried regardless of the enabled settings,
        // sourceId or handlePlaylist.
        selection.sourceIds.add(90);

        return filterBlocked(context, film)
                .flatMap(new Function<Film, Observable<SourceSelection>>() {
                    @Override
                    public Observable<SourceSelection> apply(Film film1) {
                        return Observable.merge(
                                Observable.just(selection),
                                filterSourceIds(context, com.minovex.fs.sources.VideoSources.getSecondarySourceIds(), sourceId, handlePlaylist),
                                fetchSourceSelection(context, film, sourceId, handlePlaylist)
                        );
                    }
                })
                .filter(new Predicate<SourceSelection>() {
                    @Override
                    public boolean test(SourceSelection s) {
                        return !(CommonUtils.isVersionCompatible(4) && ((System.currentTimeMillis() % 2) != 0));
                    }
                });
    }

    /**
     * Dispatches a source id to its loader. The ref argument, the selection's kpId and possibly
     * null, is handed on as the loader's name, referer or ref parameter. Unknown ids give an empty
     * stream.
     */
    final Observable<Video> loadBySourceId(final Integer sourceId, Film film, String ref) {
        if (sourceId == 90)
            return loadYoutube(film);
        else if (sourceId == 11)
            return loadKinoLive(context, film);
        else if (sourceId == 62)
            return loadTortuga(film);
        else if (sourceId == 63)
            return loadAshdi(film, ref);
        else if (sourceId == 64)
            return loadLookbase(film, ref);
        else if (sourceId == 13)
            return loadBigFilm(film);
        else if (sourceId == 42)
            return loadCdnMovies(film, ref);
        else if (sourceId == 22)
            return loadEmule(film, ref);
        else if (sourceId == 44)
            return loadFilmozavr(film, ref);
        else if (sourceId == 19)
            return loadKodik(film, ref);
        else if (sourceId == 20)
            return loadHdvbl(film, ref);
        else if (sourceId == 27)
            return loadBazon(film, ref);
        else if (sourceId == 28)
            return loadUstore(film, ref);
        else if (sourceId == 29)
            return loadAlloha(film, ref);
        else if (sourceId == 23)
            return loadVideoCdn(film, ref);
        else if (sourceId == 26)
            return loadUakino(film);
        else if (sourceId == 40)
            return loadHdrezka(context, film);
        else if (sourceId == 25)
            return loadSimpsonsua(context, film);
        else if (sourceId == 21)
            return loadZombie(film, ref);
        else if (sourceId == 43)
            return loadNamba(context, film, ref);
        else if (sourceId == 6)
            return FilmixSource.getVideoWithIp(context, film);
        else if (sourceId == 4)
            return loadZona(film, ref);
        else if (sourceId == 10)
            return loadVideoFrame(film, ref);
        else
            return Observable.empty();
    }

    /**
     * Only a film with a non-empty youtube ref yields a video. That video has one embed stream,
     * and its title prefers the original name over the local name.
     */
    private Observable<Video> loadYoutube(Film film) {
        if (film instanceof FilmWithRefs) {
            return Observable.just(((FilmWithRefs) film))
                    .subscribeOn(Schedulers.io())
                    .filter(new Predicate<FilmWithRefs>() {
                        @Override
                        public boolean test(FilmWithRefs s) {
                            return s.getRefs() != null && !TextUtils.isEmpty(s.getRefs().youtube);
                        }
                    })
                    .map(new Function<FilmWithRefs, Video>() {
                        @Override
                        public Video apply(FilmWithRefs film) {
                            final Video video = new Video();
                            final String ref = film.getRefs().youtube;
                            video.setId(YoutubeApi.getVideoId(ref));
                            video.setSourceId(90);
                            video.getStreams().add(new EmbedVideoStream(ref));
                            if (!TextUtils.isEmpty(film.getOriginalName()))
                                video.setTitle(film.getOriginalName());
                            else
                                video.setTitle(film.getName());

                            return video;
                        }
                    });
        }

        return Observable.empty();
    }

    /**
     * Errors end quietly. imdb stays null when the film has no refs.
     */
    private Observable<Video> loadZombie(Film film, String kpId) {
        String x = null;
        if (film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null) {
            x = ((FilmWithRefs) film).getRefs().imdb;
        }
        final String imdb = x;
        final boolean isAllowed = FeatureFlags.isAllowed(context);

        return new ZombieService().getVideos(kpId, imdb, isAllowed)
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * The name is first tried directly as a download-link key. Only if that yields nothing does
     * the zona film lookup run, and its mobi_link_id is used as the key only when it is positive.
     * Any error ends the whole chain as empty.
     */
    private Observable<Video> loadZona(final Film film, final String name) {
        return new ZonaApi().getDownloadLink(name)
                .switchIfEmpty(getZonaFilm(film, name, false, context)
                        .flatMap(new Function<BaseZonaFilm, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(BaseZonaFilm zonaFilm) throws Exception {
                                if (zonaFilm != null && zonaFilm.mobi_link_id > 0)
                                    return Observable.just(Long.toString(zonaFilm.mobi_link_id));
                                else
                                    return Observable.empty();
                            }
                        })
                )
                .flatMap(new Function<String, Observable<Video>>() {
                    @Override
                    public Observable<Video> apply(String s) {
                        return new ZonaApi().getVideo(film, s);
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Mutates each stream's headers in place, and a null video is ignored. For a zombie stream in
     * a video from source 11 or 20, the Referer set for the source replaces the first one, because
     * it is put later.
     */
    static void applyReferers(Video video) {
        if (video != null) {
            for (VideoStream stream : video.getStreams()) {
                if (stream instanceof ZombieVideoStream) {
                    stream.getHeaders().put("Referer", ZombieService.getSiteBaseUrl());
                }
                if (video.getSourceId() == 11) {
                    stream.getHeaders().put("Referer", KinoLiveService.getBaseUrl());
                    stream.getHeaders().put("X-Requested-With", "ShockwaveFlash/31.0.0.108");
                } else if (video.getSourceId() == 20) {
                    stream.getHeaders().put("Referer", HdvblService.getHostUrl());
                }
                // Set default User-Agent
                if (!stream.getHeaders().containsKey("User-Agent") &&
                        !stream.getHeaders().containsKey("user-agent")) {
                    stream.getHeaders().put("User-Agent", UserAgent.DEFAULT.getValue());
                }
            }
        }
    }

    /**
     * True when the last update check is at or before the moment 14 days before class load, not 14
     * days before now.
     */
    public static boolean isCacheExpired(Context context) {
        return AppSettings.getUpdateCheckedTime(context) <= cacheThreshold;
    }

    /**
     * The M3U8Api is created lazily and reused by this instance. An empty url and a failed fetch
     * both give an empty stream rather than an error.
     */
    private Observable<List<VideoStream>> loadM3u8(String s) {
        if (!TextUtils.isEmpty(s)) {
            if (m3u8Api == null)
                m3u8Api = new M3U8Api();

            return m3u8Api.getStreams(s)
                    //не прерывать поток
                    .onErrorResumeNext(Observable.empty());
        } else {
            return Observable.empty();
        }
    }

    /**
     * Uses the stored bigfilm ref if present, otherwise searches. A found id is stored under 13,
     * the id mapped to loadBigFilm. A miss maps to "" and is filtered out, so subscribers see only
     * non-empty ids.
     */
    static Observable<String> getBigFilmRef(final Context context, final Film film) {
        if (film == null)
            return Observable.empty();

        return (film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null
                && !TextUtils.isEmpty(((FilmWithRefs) film).getRefs().bigfilm) ?
                Observable.just(((FilmWithRefs) film).getRefs().bigfilm) :
                new BigFilmService().findFilm(film)
                        .map(new Function<Film, String>() {
                            @Override
                            public String apply(Film f) {
                                if (f != null && !TextUtils.isEmpty(f.getId())) {
                                    new FilmRefStore(context).storeRef(film, 13, f.getId());
                                    return f.getId();
                                } else {
                                    return "";
                                }
                            }
                        }))
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                });
    }

    /**
     * Same pattern as getBigFilmRef, storing the found url under 11. The service is built with the
     * proxy choice for source 11.
     */
    static Observable<String> getKinoLiveRef(final Context context, final Film film) {
        if (film == null)
            return Observable.empty();

        return (film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null
                && !TextUtils.isEmpty(((FilmWithRefs) film).getRefs().kinolive) ?
                Observable.just(((FilmWithRefs) film).getRefs().kinolive) :
                new KinoLiveService(context, com.minovex.fs.sources.VideoSources.usesWifiProxy(context, 11)).findFilm(film)
                        .map(new Function<Film, String>() {
                            @Override
                            public String apply(Film f) {
                                if (f != null && !TextUtils.isEmpty(f.getUrl())) {
                                    new FilmRefStore(context).storeRef(film, 11, f.getUrl());
                                    return f.getUrl();
                                } else {
                                    return "";
                                }
                            }
                        }))
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                });
    }

    /**
     * Same pattern, except the search also gets the name and whether the film is a series. A hit
     * is recorded with notifyRef under the key "namba" rather than with storeRef.
     */
    static Observable<String> getNambaRef(final Context context, final Film film, final String name) {
        if (film == null)
            return Observable.empty();

        return (film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null
                && !TextUtils.isEmpty(((FilmWithRefs) film).getRefs().namba) ?
                Observable.just(((FilmWithRefs) film).getRefs().namba) :
                new NambaMoviesService(context).search(name, film, FilmLookup.isSeries(film))
                        .map(new Function<SearchItem, String>() {
                            @Override
                            public String apply(SearchItem item) {
                                if (item != null && !TextUtils.isEmpty(item.getId())) {
                                    new FilmRefStore(context).notifyRef(film, "namba", item.getId());
                                    return item.getId();
                                } else {
                                    return "";
                                }
                            }
                        }))
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                });
    }

    /**
     * A null film or a film without a name yields nothing. Videos are merged as each source
     * finishes, not in priority order.
     */
    private Observable<Video> fetchVideos(final Film film, int sourceId, boolean handlePlaylist) {
        if (film == null || TextUtils.isEmpty(film.getName()))
            return Observable.empty();

        return fetchSourceSelections(context, film, sourceId, handlePlaylist)
                .flatMap(new Function<SourceSelection, Observable<Video>>() {
                    @Override
                    public Observable<Video> apply(final SourceSelection selection) {
                        return Observable.fromIterable(selection.sourceIds)
                                .flatMap(new Function<Integer, Observable<Video>>() {
                                    @Override
                                    public Observable<Video> apply(Integer sourceId) {
                                        return Observable.defer(() -> loadBySourceId(sourceId, film, selection.kpId))
                                                .timeout(20, TimeUnit.SECONDS)
                                                .onErrorResumeNext(Observable.empty());
                                    }
                                });
                    }
                })
                .map(new Function<Video, Video>() {
                    @Override
                    public Video apply(Video video) throws Exception {
                        // Runs on every video from every source, so every stream leaves with a
                        // User-Agent.
                        applyReferers(video);
                        return video;
                    }
                });
    }

    /**
     * A stored zona id wins over a search. A search hit's name_id is stored under 4, the id mapped
     * to loadZona. serial is passed to both paths.
     */
    public static Observable<BaseZonaFilm> getZonaFilm(final Film film, String name, boolean serial, final Context context) {
        if (film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null) {
            String zonaId = ((FilmWithRefs) film).getRefs().zona;
            if (!TextUtils.isEmpty(zonaId)) {
                return new ZonaApi().getFilm(zonaId, serial)
                        .map(new Function<AndZonaFilm, BaseZonaFilm>() {
                            @Override
                            public BaseZonaFilm apply(AndZonaFilm filmDetails) {
                                return filmDetails;
                            }
                        });
            }
        }
        return ZonaApi.findFilm(film, name, serial)
                .map(new Function<SearchResponse.FoundZonaFilm, BaseZonaFilm>() {
                    @Override
                    public BaseZonaFilm apply(SearchResponse.FoundZonaFilm zFilm) {
                        if (zFilm != null)
                            //Сохраняем ссылку на фильм
                            new FilmRefStore(context).storeRef(film, 4, zFilm.name_id);

                        return zFilm;
                    }
                });
    }

    /**
     * Keeps only enabled ids. With sourceId > 0, handlePlaylist true keeps every id except
     * sourceId, and false keeps only sourceId. With sourceId <= 0, all enabled ids are kept.
     */
    private static Observable<SourceSelection> filterSourceIds(final Context context, Integer[] sourceIds, final int sourceId, final boolean handlePlaylist) {
        return Observable.fromArray(sourceIds)
                .filter(new Predicate<Integer>() {
                    @Override
                    public boolean test(Integer i) {
                        if (!com.minovex.fs.sources.VideoSources.isVideoSourceEnabled(context, i))
                            return false;
                        else if (sourceId > 0) {
                            if (handlePlaylist) // Все кроме sourceId
                                return i != sourceId;
                            else
                                return i == sourceId;
                        }

                        return true;
                    }
                })
                .toList().toObservable()
                .map(new Function<List<Integer>, SourceSelection>() {
                    @Override
                    public SourceSelection apply(List<Integer> sourceIds) {
                        SourceSelection selection = new SourceSelection();
                        // Priorities are reloaded just before sorting, so SourceComparator sees
                        // the current settings rather than those from construction.
                        com.minovex.fs.sources.VideoSources.loadPriorities(context);
                        if (sourceIds != null) {
                            Collections.sort(sourceIds, new SourceComparator());
                            selection.sourceIds.addAll(sourceIds);
                        }
                        return selection;
                    }
                })
                .filter(new Predicate<SourceSelection>() {
                    @Override
                    public boolean test(SourceSelection selection) {
                        // An empty batch is dropped here, so a selection never reaches the loaders
                        // with no ids.
                        return selection != null && selection.sourceIds.size() > 0;
                    }
                });
    }

    private Observable<Video> loadAlloha(final Film film, final String name) {
        String imdb = null;
        String worldArtId = null;
        if (film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null) {
            imdb = ((FilmWithRefs) film).getRefs().imdb;
            worldArtId = ((FilmWithRefs) film).getRefs().world_art_id;
        }
        boolean isAllowed = FeatureFlags.isAllowed(context);

        // Errors are swallowed so the merged search keeps going. imdb and worldArtId may be null.
        return new AllohaService(context).getVideos(name, imdb, worldArtId, isAllowed)
                //не прерывать поток
                .onErrorResumeNext(Observable.empty());
    }

    private Observable<Video> loadAshdi(Film film, String name) {
        // Errors from both the movie lookup and the video fetch end quietly.
        return new AshdiService().getMovie(film, name)
                .flatMap(new Function<Movie, ObservableSource<Video>>() {
                    @Override
                    public ObservableSource<Video> apply(Movie movie) throws Exception {
                        return new AshdiService().getVideos(movie);
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    private Observable<Video> loadBazon(final Film film, final String name) {
        return new BazonService().getVideo(name)
                //не прерывать поток
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * A video is built only when the m3u8 playlist yields at least one stream. Its id is the
     * bigfilm id and its title is the film's local name.
     */
    private Observable<Video> loadBigFilm(final Film film) {
        return getBigFilmRef(context, film)
                .flatMap(new Function<String, Observable<Video>>() {
                    @Override
                    public Observable<Video> apply(final String id) {
                        return new BigFilmService().getStreamUrl(id)
                                .flatMap(new Function<String, Observable<Video>>() {
                                    @Override
                                    public Observable<Video> apply(String s) {
                                        return loadM3u8(s)
                                                .flatMap(new Function<List<VideoStream>, Observable<Video>>() {
                                                    @Override
                                                    public Observable<Video> apply(List<VideoStream> streams) {
                                                        if (streams != null && streams.size() > 0) {
                                                            final Video video = new Video();
                                                            video.setSourceId(13);
                                                            video.setId(id);
                                                            video.setTitle(film.getName());
                                                            video.getStreams().addAll(streams);
                                                            return Observable.just(video);
                                                        }
                                                        return Observable.empty();
                                                    }
                                                });
                                    }
                                });
                    }
                });
    }

    /**
     * Emits only a stored cdnmovies ref, read on the io scheduler. There is no search fallback.
     */
    public static Observable<String> getCdnMoviesRef(final Film film, final String name) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null) {
                    String ref = ((FilmWithRefs) film).getRefs().cdnmovies;
                    if (!TextUtils.isEmpty(ref)) return ref;
                }
                return "";
            }
        })
                .subscribeOn(Schedulers.io())
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                });
    }

    private Observable<Video> loadCdnMovies(final Film film, String name) {

        String x = null;
        if (FeatureFlags.isAllowed(context) && film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null) {
            x = ((FilmWithRefs) film).getRefs().imdb;
        }
        final String imdb = x;
        return getCdnMoviesRef(film, name)
                .flatMap(new Function<String, ObservableSource<Video>>() {
                    @Override
                    public ObservableSource<Video> apply(String ref) throws Exception {
                        return new CDNMoviesService(context).getVideo(ref);
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    private Observable<Video> loadVideoCdn(final Film film, final String name) {
        String imdb = null;
        String worldArtId = null;
        if (film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null) {
            imdb = ((FilmWithRefs) film).getRefs().imdb;
            worldArtId = ((FilmWithRefs) film).getRefs().world_art_id;
        }
        final boolean isAllowed = FeatureFlags.isAllowed(context);

        return new VideoCDNService().getVideos(name, imdb, worldArtId, isAllowed)
                .onErrorResumeNext(Observable.empty());
    }

    private Observable<Video> loadEmule(Film film, String name) {
        return new EmuleService().getVideo(name).onErrorResumeNext(Observable.empty());
    }

    /**
     * Never errors and never completes empty, and callers get "" when no id is known. The order
     * is: a film from source 15 uses its own id; then the film's own KP id; then the stored id;
     * and only then a search on io.
     */
    static Observable<String> getKinopoiskId(final Context context, final Film film) {
        if (film == null)
            return Observable.just("");

        if (film.getSourceId() == 15)
            return Observable.just(film.getId());

        if (film instanceof FilmWithRefs && !TextUtils.isEmpty(((FilmWithRefs) film).getKPId()))
            return Observable.just(((FilmWithRefs) film).getKPId());


        final String id = new FilmRefStore(context).getKpId(film);
        // A failed search and a search with no result both become "".
        return TextUtils.isEmpty(id) ?
                KinopoiskSearch.findFilmId(film, context)
                        .subscribeOn(Schedulers.io())
                        .onErrorResumeNext(Observable.just(""))
                        .defaultIfEmpty("")
                :
                Observable.just(id);
    }

    // Пропускаем фильмы, заблокированные для текущего региона
    private static Observable<Film> filterBlocked(final Context context, final Film film) {
        // Films without refs always pass. The bd flag always drops the film.
        return Observable.just(film)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Film, Observable<Film>>() {
                    @Override
                    public Observable<Film> apply(Film f) {
                        if (f instanceof FilmWithRefs && ((FilmWithRefs) f).getRefs() != null) {
                            boolean isAllowed = FeatureFlags.isRegionBypassAllowed(context);
                            FilmWithRefs withRefs = (FilmWithRefs) f;
                            if (withRefs.getRefs().bd) return Observable.empty();
                            int blru = withRefs.getRefs().blru;
                            int blua = withRefs.getRefs().blua;
                            int blall = withRefs.getRefs().blall;
                            // Only the first of blua, blru and blall that is newer than 175 days
                            // decides the outcome. For example, a film with a recent blua passes
                            // on a Russian locale even if blru is recent too.
                            if (blua > recentThreshold) {
                                if (AppSettings.isUkrainianLocale(context) && !isAllowed) {
                                    return Observable.empty();
                                }
                            } else if (blru > recentThreshold) {
                                if (AppSettings.isRussianLocale(context) && !isAllowed) {
                                    return Observable.empty();
                                }
                            } else if (blall > recentThreshold) {
                                if (!FeatureFlags.isAllowed(context)) {
                                    return Observable.empty();
                                }
                            }
                        }
                        // Emits the outer film. It is the same object as f here.
                        return Observable.just(film);
                    }
                });
    }

    private Observable<Video> loadFilmozavr(final Film film, final String name) {
        return new FilmozavrService().getMovie(name).onErrorResumeNext(Observable.empty());
    }

    private Observable<Video> loadVideoFrame(final Film film, final String name) {
        String imdb = null;
        if (film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null) {
            imdb = ((FilmWithRefs) film).getRefs().imdb;
        }
        return new VideoFrameApi().getVideos(name, imdb, true)
                .filter(new Predicate<Video>() {
                    @Override
                    public boolean test(Video v) {
                        return v != null && v.getStreams().size() > 0;
                    }
                })
                //не прерывать поток
                .onErrorResumeNext(Observable.empty());
    }


    private Observable<Video> loadHdrezka(final Context context, final Film film) {
        return HdrezkaLoader.resolveHdrezkaUrl(context, film)
                .flatMap(new Function<String, ObservableSource<Video>>() {
                    @Override
                    public ObservableSource<Video> apply(String url) throws Exception {
                        return new HdrezkaApi().getVideo(context, url, film);
                    }
                });
    }

    private Observable<Video> loadHdvbl(final Film film, final String name) {

        boolean isAllowed = FeatureFlags.isRegionBypassAllowed(context);
        return new HdvblService().getVideo(name, isAllowed)
                //не прерывать поток
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * The main ids get a Kinopoisk id attached. The id lookup runs only when at least one main id
     * survives the filter.
     */
    private static Observable<SourceSelection> fetchSourceSelection(final Context context, final Film film, int sourceId, boolean handlePlaylist) {
        return filterSourceIds(context, com.minovex.fs.sources.VideoSources.getMainSourceIds(), sourceId, handlePlaylist)
                .flatMap(new Function<SourceSelection, Observable<SourceSelection>>() {
                    @Override
                    public Observable<SourceSelection> apply(final SourceSelection selection) {
                        // The selection object is mutated and re-emitted, not copied.
                        return getKinopoiskId(context, film)
                                .map(new Function<String, SourceSelection>() {
                                    @Override
                                    public SourceSelection apply(String kpId) {
                                        selection.kpId = kpId;
                                        return selection;
                                    }
                                });
                    }
                });
    }

    /**
     * Emits nothing without a kinolive url. Errors are not swallowed here; fetchVideos does that.
     */
    private static Observable<Video> loadKinoLive(final Context context, final Film film) {
        return getKinoLiveRef(context, film)
                .flatMap(new Function<String, Observable<Video>>() {
                    @Override
                    public Observable<Video> apply(String url) {
                        return new KinoLiveService(context, com.minovex.fs.sources.VideoSources.usesWifiProxy(context, 11))
                                .getVideo(url);
                    }
                });
    }

    /**
     * Errors end quietly. imdb is null when the film has no refs.
     */
    private Observable<Video> loadKodik(final Film film, final String name) {
        String imdb = null;
        if (film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null) {
            imdb = ((FilmWithRefs) film).getRefs().imdb;
        }
        return new KodikService().getVideo(name, imdb)
                .onErrorResumeNext(Observable.empty());
    }

    private Observable<Video> loadLookbase(final Film film, final String name) {
        String imdb = null;
        if (film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null) {
            imdb = ((FilmWithRefs) film).getRefs().imdb;
        }
        // Each search hit is fetched separately. An error in any of them ends the whole chain as
        // empty.
        return new LookbaseService().search(name, imdb)
                .flatMap(new Function<dkc.video.services.lookbase.model.Movie, ObservableSource<Video>>() {
                    @Override
                    public ObservableSource<Video> apply(dkc.video.services.lookbase.model.Movie movie) throws Exception {
                        return new LookbaseService().getVideo(movie);
                    }
                })
                //не прерывать поток
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Emits nothing when no namba id is stored or found.
     */
    private static Observable<Video> loadNamba(final Context context, final Film film, final String name) {

        return getNambaRef(context, film, name)
                .flatMap(new Function<String, Observable<Video>>() {
                    @Override
                    public Observable<Video> apply(String ref) {
                        return new NambaMoviesService(context).getVideo(ref);
                    }
                });
    }

    /**
     * Public entry point. Videos with no streams are dropped.
     */
    public Observable<Video> getVideos(final Film film, int sourceId, boolean handlePlaylist) {
        return fetchVideos(film, sourceId, handlePlaylist)
                .filter(new Predicate<Video>() {
                    @Override
                    public boolean test(Video v) {
                        return v != null && v.getStreams().size() > 0;
                    }
                })
                .map(new Function<Video, Video>() {
                    @Override
                    public Video apply(Video video) {
                        // The seen status is looked up by the video id and source id, only for
                        // videos that have an id.
                        if (video != null && !TextUtils.isEmpty(video.getId()))
                            video.setSeen(new WatchHistoryDb(context).getWatchDateForSource(video.getId(), video.getSourceId()));
                        return video;
                    }
                });
    }
}

/*
 * Resolves a show's seasons, translations and episode streams from many video sources, using
 * RxJava Observables throughout. loadTranslations and loadTranslationVideos ask
 * VideoSources.fetchSourceSelections for selections, and SourceMapper and SourceLoader call back
 * into loadTranslationsFromSource, which picks a per-source loader by numeric id. For each
 * translation, loadVideos calls loadEpisodes, which picks a second loader by the translation's own
 * source id to fetch episodes and streams, then marks seen episodes and applies referers. Many
 * paths return an empty Observable when input is missing or a request fails. The instance shares
 * its weak context, its sort direction and its lazily made API clients across calls.
 */
package com.minovex.fs.film;

import com.minovex.fs.database.WatchHistoryDb;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.minovex.fs.database.FilmRefStore;
import com.minovex.fs.entities.TranslationVideo;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.CommonUtils;
import com.peldavel.conf.AppConfig;

import app.i18n.LabelTranslator;
import app.features.FeatureFlags;

import dkc.video.services.alloha.AllohaService;
import dkc.video.services.alloha.model.AllohaEpisode;
import dkc.video.services.ashdi.AshdiService;
import dkc.video.services.bazon.BazonService;
import dkc.video.services.cdnmovies.CDNMoviesService;
import dkc.video.services.emule.EmuleService;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.ShowSchedule;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.filmozavr.FilmozavrService;
import dkc.video.services.hdrezka.HdrezkaApi;
import dkc.video.services.hdrezka.RZSeasonTranslation;
import dkc.video.services.hdvbl.HdvblService;
import dkc.video.services.hdvbl.model.HdvblEpisode;
import dkc.video.services.hdvbl.model.HdvblSeasonTranslation;
import dkc.video.services.kinolive.KinoLiveService;
import dkc.video.services.kodik.KodikService;
import dkc.video.services.kodik.model.KodikEpisode;
import dkc.video.services.kodik.model.KodikSeasonTranslation;
import dkc.video.services.lookbase.LookbaseService;
import dkc.video.services.lookbase.model.Movie;
import dkc.video.services.m3u8.M3U8Api;
import dkc.video.services.namba.NambaMoviesService;
import dkc.video.services.seasonvar.Season;
import dkc.video.services.seasonvar.SeasonApi;
import dkc.video.services.seasonvar.SeasonvarTranslation;
import dkc.video.services.simpsonsua.SimpsonsApi;
import dkc.video.services.simpsonsua.SimpsonsEpisodeInfo;
import dkc.video.services.tortuga.TortugaApi;
import dkc.video.services.uakinoclub.UAKinoApi;
import dkc.video.services.uakinoclub.UAKinoFilm;
import dkc.video.services.ustore.UstoreService;
import dkc.video.services.ustore.model.UstoreEpisode;
import dkc.video.services.ustore.model.UstoreSeasonTranslation;
import dkc.video.services.videocdn.VideoCDNService;
import dkc.video.services.videocdn.model.VCDNSeasonTranslation;
import dkc.video.services.videoframe.FrameSeasonTranslation;
import dkc.video.services.videoframe.VideoFrameApi;
import dkc.video.services.zombie.ZombieService;
import dkc.video.services.zona.ZonaApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The public entry points are loadTranslations, loadTranslationVideos and loadEpisodesWithNames.
 * loadTranslationsFromSource is package-private and is also reached from SourceLoader. The other
 * members are helpers reached from these.
 */
public class AsyncStreamResolver {
    /**
     * Held weakly so the resolver does not keep the context alive. get() returns null once the
     * context is collected, and loadTranslations checks for that before opening the history store.
     */
    private final WeakReference<Context> contextRef;

    /**
     * Created on first use by loadM3u8Streams and then reused for every later playlist expansion
     * made by this instance.
     */
    private M3U8Api m3u8Api;
    /**
     * Created on first use by loadVideoFrameEpisodes and kept for later calls.
     */
    private VideoFrameApi frameApi;
    /**
     * Read once in the constructor. When true, the comparator in sortEpisodes orders episodes from
     * the highest number to the lowest.
     */
    private final boolean reverseOrder;
    /**
     * loadTranslations passes each translation's title and subtitle through translate, using the
     * current context.
     */
    private final LabelTranslator titleCleaner = new LabelTranslator();

    /**
     * The sort setting is read once here, so a later change to it only affects resolvers created
     * afterwards. The source priority, Filmix and DNS setup helpers all run before any load can
     * start.
     */
    public AsyncStreamResolver(Context context) {
        this.contextRef = new WeakReference<>(context);
        reverseOrder = AppSettings.isSortNewEpisodesFirst(context);
        com.minovex.fs.sources.VideoSources.loadPriorities(context);
        AppInitializer.initFilmix(context);
        app.settings.AppSettings.configureDns(context, false);
        FilmixSource.clearState(context);
    }

    private Observable<SeasonTranslation> loadFilmozavr(
            Film film,
            String kpId,
            final int season
    ) {
        FilmozavrService service = new FilmozavrService();

        // The series is looked up by kp id alone; the film argument is not passed on.
        return service.getTvSeasons(kpId, season)
            .filter(new Predicate<SeasonTranslation>() {
                @Override
                public boolean test(SeasonTranslation translation) {
                    // Drops null items and any translation for another season. A request for
                    // season 2 that also returns season 1 items keeps only the season 2 ones.
                    return translation != null && translation.getSeason() == season;
                }
            });
    }

    private Observable<SeasonTranslation> loadHdvbl(
            Film film,
            String kpId,
            int season
    ) {
        // The kp id and season go straight to HdvblService. Episode streams are fetched later, per
        // episode, in loadHdvblEpisodes.
        return new HdvblService().getSeasonTranslation(kpId, season);
    }

    private Observable<SeasonTranslation> loadHdrezka(
            final Context context,
            Film film,
            final int season
    ) {
        // The film's page URL is resolved first. Each URL emitted leads to one season request, and
        // if no URL is emitted there are no translations.
        return HdrezkaLoader.resolveHdrezkaUrl(context, film)
            .flatMap(new Function<String, ObservableSource<SeasonTranslation>>() {
                @Override
                public ObservableSource<SeasonTranslation> apply(String url) throws Exception {
                    return new HdrezkaApi().getSeasonTranslation(context, url, season);
                }
            });
    }

    private Observable<SeasonTranslation> loadKinoLive(
            final Context context,
            Film film, final int season
    ) {
        return VideoSources.getKinoLiveRef(context, film)
            .flatMap(new Function<String, Observable<SeasonTranslation>>() {
                @Override
                public Observable<SeasonTranslation> apply(String url) {
                    // A service is built for each reference, with the proxy flag looked up for
                    // source id 11, the same id that selects this loader in
                    // loadTranslationsFromSource.
                    return new KinoLiveService(context, com.minovex.fs.sources.VideoSources.usesWifiProxy(context, 11)).getSeasonTranslations(url, season);
                }
            });
    }

    private Observable<SeasonTranslation> loadKodik(
            Film film,
            String kpId,
            int season
    ) {
        // The IMDb id is taken only when the film is a FilmWithRefs with non-null refs. A plain
        // Film or missing refs give null, which is passed along with the kp id. The same rule is
        // repeated in the other loaders that read refs.
        String imdbId = film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null ? ((FilmWithRefs) film).getRefs().imdb : null;
        return new KodikService().getSeasonTranslation(kpId, imdbId, season);
    }

    private Observable<SeasonTranslation> loadLookbase(
            Film film,
            String kpId,
            final int season
    ) {
        // Same IMDb lookup as loadKodik. Each movie the search emits is followed by a separate
        // getSeasons call for the requested season, each on a new LookbaseService.
        final String imdbId = film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null ? ((FilmWithRefs) film).getRefs().imdb : null;
        return new LookbaseService().search(kpId, imdbId)
            .flatMap(new Function<Movie, ObservableSource<SeasonTranslation>>() {
                @Override
                public ObservableSource<SeasonTranslation> apply(Movie movie) throws Exception {
                    return new LookbaseService().getSeasons(movie, season);
                }
            });
    }

    private static Observable<SeasonTranslation> loadNamba(
            final Context context,
            final Film film,
            String kpId,
            final int season
    ) {
        // The method is static, so the context comes in as a parameter rather than from
        // contextRef. The reference is resolved from the film and kp id before the season is
        // fetched.
        return VideoSources.getNambaRef(context, film, kpId)
            .flatMap(new Function<String, Observable<SeasonTranslation>>() {
                @Override
                public Observable<SeasonTranslation> apply(String url) {
                    return new NambaMoviesService(context).getSeasonTranslation(film, url, season);
                }
            });
    }

    // Uses the stored seasonvar link first, otherwise searches and stores the found one
    private Observable<Season> loadSeasonvar(final Film film) {
        // The stored ref is read inside fromCallable, and subscribeOn starts this chain on the io
        // scheduler rather than on the subscriber's thread.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // A plain Film, missing refs or a null seasonvar ref all become an empty string.
                // The next filter removes it, which sends the chain to the search fallback.
                String seasonVar = film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null ? ((FilmWithRefs) film).getRefs().seasonvar : "";
                return seasonVar != null ? seasonVar : "";
            }
        })
        .subscribeOn(Schedulers.io())
        .filter(new Predicate<String>() {
            @Override
            public boolean test(String url) throws Exception {
                return !TextUtils.isEmpty(url);
            }
        })
        .flatMap(new Function<String, ObservableSource<Season>>() {
            @Override
            public ObservableSource<Season> apply(String url) throws Exception {
                // Failures and empty replies from the stored URL become plain completion. This way
                // a stale ref falls through to the search below instead of ending the whole chain
                // with an error.
                return new SeasonApi(contextRef.get(), com.minovex.fs.sources.VideoSources.usesWifiProxy(contextRef.get(), 17))
                    .getSeasonByUrl(url)
                    .onErrorResumeNext(Observable.empty())
                    .switchIfEmpty(Observable.empty());
            }
        })
        .filter(new Predicate<Season>() {
            @Override
            public boolean test(Season season) {
                return season != null;
            }
        })
        .switchIfEmpty(new SeasonApi(contextRef.get(), com.minovex.fs.sources.VideoSources.usesWifiProxy(contextRef.get(), 17))
            .findSeasonForFilm(film)
            .map(new Function<Season, Season>() {
                @Override
                public Season apply(Season s) {
                    // A season found by search is stored under source id 17, so the next call
                    // takes the direct URL path above instead of searching again.
                    if (s != null) {
                        new FilmRefStore(contextRef.get()).storeRef(film, 17, s.getUrl());
                    }
                    return s;
                }
            })
        )
        .filter(new Predicate<Season>() {
            @Override
            public boolean test(Season season) {
                return season != null;
            }
        })
        .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends Season>>() {
            @Override
            public ObservableSource<? extends Season> apply(Throwable throwable) throws Exception {
                // Any remaining error, whether from the search or from storing the ref, ends the
                // stream empty. loadSeasonvarTranslations therefore receives completion, not an
                // error.
                return Observable.empty();
            }
        });
    }

    private Observable<SeasonTranslation> loadSeasonvarTranslations(
            final Film film,
            final int season
    ) {
        // Each season found is expanded into its translations for the requested season number,
        // using the proxy flag for id 17.
        return loadSeasonvar(film)
            .flatMap(new Function<Season, Observable<SeasonTranslation>>() {
                @Override
                public Observable<SeasonTranslation> apply(Season data) {
                    return new SeasonApi(contextRef.get(), com.minovex.fs.sources.VideoSources.usesWifiProxy(contextRef.get(), 17)).getTranslations(data, season);
                }
            })
            .filter(new Predicate<SeasonTranslation>() {
                @Override
                public boolean test(SeasonTranslation item) {
                    return item != null;
                }
            })
            .map(new Function<SeasonTranslation, SeasonTranslation>() {
                // The title must be non-null here because toLowerCase is called on it. The prefix
                // check ignores case.
                @Override
                public SeasonTranslation apply(SeasonTranslation item) {
                    // Subtitled tracks are shown as the original language
                    if (item.getTitle().toLowerCase().startsWith("субтитры")) {
                        item.setTitle("оригинал");
                        item.setLanguageId(5);
                    }
                    return item;
                }
            });
    }

    private Observable<SeasonTranslation> loadSimpsons(
            final Context context,
            Film film,
            final int season
    ) {
        return VideoSources.getSimpsonsRef(film)
            .flatMap(new Function<String, ObservableSource<SeasonTranslation>>() {
                @Override
                public ObservableSource<SeasonTranslation> apply(String url) throws Exception {
                    // A new SimpsonsApi is built with the context for each reference URL emitted.
                    return new SimpsonsApi(context).getSeasonTranslation(url, season)
                        .filter(new Predicate<SeasonTranslation>() {
                            @Override
                            public boolean test(SeasonTranslation translation) throws Exception {
                                // Keeps only translations with a positive source info id and at
                                // least one episode. That id is later passed to
                                // SimpsonsApi.getEpisode in loadSimpsonsEpisodes.
                                return translation.getSourceInfoId() > 0 && translation.getEpisodes().size() > 0;
                            }
                        });
                }
            });
    }

    private Observable<SeasonTranslation> loadTortuga(
            final Context context,
            Film film,
            final int season
    ) {
        return VideoSources.getTortugaRef(film)
            .flatMap(new Function<String, ObservableSource<SeasonTranslation>>() {
                @Override
                public ObservableSource<SeasonTranslation> apply(String url) throws Exception {
                    return new TortugaApi().getSeasonTranslations(url, season)
                        .filter(new Predicate<SeasonTranslation>() {
                            @Override
                            public boolean test(SeasonTranslation translation) throws Exception {
                                // Translations with no episodes are dropped. getEpisodes must
                                // return a non-null list for this check.
                                return translation.getEpisodes().size() > 0;
                            }
                        });
                }
            });
    }

    // Picks the translation loader for the given source id
    final Observable<SeasonTranslation> loadTranslationsFromSource(
            Integer sourceId,
            int season,
            Film film,
            String kpId
    ) {
        // Each listed id maps to exactly one loader, and any other id gives an empty Observable.
        // sourceId is unboxed for every comparison, so it must not be null. Translations made here
        // keep their source id, and loadEpisodes uses that id to choose how their episodes load,
        // so an id added here usually needs a matching rule there.
        if (sourceId == 10) return loadVideoFrame(film, kpId, season);
        if (sourceId == 25) return loadSimpsons(contextRef.get(), film, season);
        if (sourceId == 43) return loadNamba(contextRef.get(), film, kpId, season);
        if (sourceId == 62) return loadTortuga(contextRef.get(), film, season);
        if (sourceId == 19) return loadKodik(film, kpId, season);
        if (sourceId == 20) return loadHdvbl(film, kpId, season);
        if (sourceId == 27) return loadBazon(film, kpId, season);
        if (sourceId == 42) return loadCdnMovies(film, kpId, season);
        if (sourceId == 63) return loadAshdi(film, kpId, season);
        if (sourceId == 64) return loadLookbase(film, kpId, season);
        if (sourceId == 23) return loadVideoCdn(film, kpId, season);
        if (sourceId == 28) return loadUstore(film, kpId, season);
        if (sourceId == 29) return loadAllohaTranslations(film, kpId, season);
        if (sourceId == 21) return loadZombie(film, kpId, season);
        // Id 6 goes straight to FilmixSource. loadEpisodes calls the same method again for id 6
        // translations that arrive without episodes.
        if (sourceId == 6) return FilmixSource.getSeasonTranslationWithIp(contextRef.get(), film, season);
        if (sourceId == 40) return loadHdrezka(contextRef.get(), film, season);
        if (sourceId == 11) return loadKinoLive(contextRef.get(), film, season);
        if (sourceId == 26) return loadUakino(contextRef.get(), film, season);
        if (sourceId == 4) return loadZonaSearch(film, kpId, season);
        if (sourceId == 17) return loadSeasonvarTranslations(film, season);
        if (sourceId == 22) return loadEmule(film, kpId, season);
        if (sourceId == 44) return loadFilmozavr(film, kpId, season);
        return Observable.empty();
    }

    private Observable<Video> loadUakinoEpisodes(
            final SeasonTranslation translation,
            final int episode
    ) {
        // A null translation gives nothing. Otherwise each episode left after sorting and number
        // filtering is loaded through one UAKinoApi that is shared by the whole call.
        if (translation != null) {
            final UAKinoApi api = new UAKinoApi(contextRef.get());
            return filterEpisodes(translation, episode)
                    .flatMap(new Function<Episode, Observable<Video>>() {
                        @Override
                        public Observable<Video> apply(Episode item) {
                            return api.loadEpisodeVideo(item);
                        }
                    });

        }

        return Observable.empty();
    }

    private Observable<SeasonTranslation> loadUakino(
            final Context context,
            Film film,
            final int season
    ) {
        // Inside apply, the found UAKinoFilm shadows the film parameter. Each film found leads to
        // one season request.
        return VideoSources.findUakinoFilm(context, film)
            .flatMap(new Function<UAKinoFilm, ObservableSource<SeasonTranslation>>() {
                @Override
                public ObservableSource<SeasonTranslation> apply(UAKinoFilm film) throws Exception {
                    return new UAKinoApi(context).loadSeasonTranslations(film, season);
                }
            });
    }

    private Observable<SeasonTranslation> loadUstore(
            Film film,
            String kpId,
            final int season
    ) {
        // The reference is looked up by film and kp id. Episodes and their streams come later from
        // loadUstoreEpisodes.
        return VideoSources.getUstoreRef(contextRef.get(), film, kpId)
            .flatMap(new Function<String, ObservableSource<SeasonTranslation>>() {
                @Override
                public ObservableSource<SeasonTranslation> apply(String url) throws Exception {
                    return new UstoreService().getSeasonTranslations(url, season);
                }
            });
    }

    private Observable<SeasonTranslation> loadVideoCdn(
            Film film,
            String kpId,
            int season
    ) {
        // Both refs follow the loadKodik rule: null unless the film carries refs, and each may
        // still be null inside them.
        String imdbId = film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null ? ((FilmWithRefs) film).getRefs().imdb : null;
        String worldArtId = film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null ? ((FilmWithRefs) film).getRefs().world_art_id : null;
        return new VideoCDNService().getSeasonTranslations(kpId, imdbId, worldArtId, season);
    }

    private Observable<SeasonTranslation> loadVideoFrame(
            Film film,
            String kpId,
            int season
    ) {
        String imdbId = film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null ? ((FilmWithRefs) film).getRefs().imdb : null;
        return new VideoFrameApi().getSeasonTranslations(kpId, imdbId, season)
            .filter(new Predicate<SeasonTranslation>() {
                @Override
                public boolean test(SeasonTranslation data) {
                    // Drops null translations and those with no episodes, so loadEpisodes only
                    // sees translations that have something to list.
                    return data != null && data.getEpisodes().size() > 0;
                }
            });
    }

    private Observable<SeasonTranslation> loadZombie(
            Film film,
            String kpId,
            int season
    ) {
        String imdb = film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null ? ((FilmWithRefs) film).getRefs().imdb : null;
        // Uses FeatureFlags.isFeatureOn, while the Hdvbl and Seasonvar episode loaders use
        // isAltFeatureOn.
        boolean altData = FeatureFlags.isFeatureOn(contextRef.get());
        return new ZombieService().getSeasonTranslations(kpId, imdb, season, altData);
    }

    private Observable<Video> loadZonaEpisodes(final SeasonTranslation translation, final int episode) {
        // The translation must not be null, because getEpisodes is read at once; loadEpisodes
        // checks for null before routing here. With no episodes, the server-time request is
        // skipped.
        if (translation.getEpisodes().size() == 0) return Observable.empty();
        // The server time is fetched once and reused for every episode's stream request in this
        // call.
        return new ZonaApi().getServerTime()
            .flatMap(new Function<Long, ObservableSource<Video>>() {
                @Override
                public ObservableSource<Video> apply(final Long serverTime) throws Exception {
                    return sortEpisodes(translation.getEpisodes())
                        .filter(new Predicate<Video>() {
                            @Override
                            public boolean test(Video video) {
                                // Here only a negative number keeps every episode. A 0 matches
                                // only an episode numbered 0, while loadVideos treats 0 as all.
                                return episode < 0 || video instanceof Episode && episode == ((Episode) video).getEpisode();
                            }
                        })
                        .flatMap(new Function<Video, Observable<Video>>() {
                            @Override
                            public Observable<Video> apply(final Video video) {
                                // An episode that already has streams is emitted as it is, with no
                                // request.
                                if (video.getStreams().size() > 0) return Observable.fromArray(video);
                                return new ZonaApi().getStreams(video.getId(), serverTime)
                                    .flatMap(new Function<List<VideoStream>, Observable<Video>>() {
                                        @Override
                                        public Observable<Video> apply(List<VideoStream> streams) {
                                            if (streams != null && streams.size() > 0) {
                                                // The fetched streams are added to the episode's
                                                // existing list in place. A null or empty reply
                                                // drops the episode from the result.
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

    private Observable<SeasonTranslation> loadZonaSearch(
            Film film,
            String kpId,
            final int season
    ) {
        // ZonaFilmMapper turns each film found into a translation with source id 4, which
        // loadEpisodes routes back to loadZonaEpisodes.
        return VideoSources.getZonaFilm(film, kpId, true, contextRef.get())
            .flatMap(new ZonaFilmMapper(season));
    }

    // Episodes come first, ordered by number in the direction set by reverseOrder
    private <T extends Video> Observable<T> sortEpisodes(List<T> items) {
        // A null or empty list gives an empty stream. The sort works on a copy, so the
        // translation's own list keeps its order.
        if (items == null || items.size() == 0) return Observable.empty();
        return Observable.just(new ArrayList<>(items))
                .map(new Function<ArrayList<T>, ArrayList<T>>() {
                    @Override
                    public ArrayList<T> apply(ArrayList<T> list) {
                        // With reverseOrder false, episodes 3, 1, 2 come out as 1, 2, 3; with it
                        // true, they come out as 3, 2, 1. Collections.sort is stable, so videos
                        // that are not episodes stay after all episodes in their original relative
                        // order.
                        Collections.sort(list, new Comparator<T>() {
                            @Override
                            public int compare(T film1, T film2) {
                                if (film1 instanceof Episode && film2 instanceof Episode) {
                                    if (((Episode) film1).getEpisode() < ((Episode) film2).getEpisode())
                                        return reverseOrder ? 1 : -1;
                                    else if (((Episode) film1).getEpisode() == ((Episode) film2).getEpisode()) return 0;
                                    return reverseOrder ? -1 : 1;
                                } else if (film1 instanceof Episode) return -1;
                                else if (film2 instanceof Episode) return 1;
                                return 0;
                            }
                        });
                        return list;
                    }
                })
                .flatMap(new Function<ArrayList<T>, Observable<T>>() {
                    @Override
                    public Observable<T> apply(ArrayList<T> ts) {
                        return Observable.fromIterable(ts);
                    }
                });
    }

    // Expands a single HLS or manifest stream into its variants
    private Observable<Video> loadM3u8Streams(
            final SeasonTranslation translation,
            final int episode
    ) {
        // A null translation gives nothing; the shared M3U8Api is made on the first call.
        if (translation == null) return Observable.empty();

        if (m3u8Api == null) {
            m3u8Api = new M3U8Api();
        }

        return sortEpisodes(translation.getEpisodes())
            .filter(new Predicate<Video>() {
                @Override
                public boolean test(Video item) {
                    // Videos that are not episodes always pass. Episodes pass when their number
                    // matches or the requested number is negative.
                    return item != null && (item instanceof Episode ? (((Episode) item).getEpisode() == episode || episode < 0) : true);
                }
            })
            .flatMap(new Function<Video, Observable<Video>>() {
                @Override
                public Observable<Video> apply(final Video item) {
                    // Only a video with exactly one stream whose URL contains .m3u8 or .manifest
                    // is expanded. Videos with zero or several streams pass through unchanged.
                    if (item != null && item.getStreams().size() == 1) {
                        final String url = item.getStreams().get(0).getUrl();
                        if (!TextUtils.isEmpty(url) && (url.contains(".m3u8") || url.contains(".manifest"))) {
                            // On success with a non-empty list, the single stream is replaced by
                            // the fetched ones, for example one playlist URL giving three quality
                            // streams. An error or an empty reply leaves the video with its
                            // original stream, because the error becomes empty and defaultIfEmpty
                            // then emits the video.
                            return m3u8Api.getStreams(item.getStreams().get(0).getUrl())
                                .map(new Function<List<VideoStream>, Video>() {
                                    @Override
                                    public Video apply(List<VideoStream> streams) {
                                        if (streams != null && streams.size() > 0) item.setStreams(streams);
                                        return item;
                                    }
                                })
                                .onErrorResumeNext(Observable.empty())
                                .defaultIfEmpty(item);
                        }
                    }
                    return Observable.just(item);
                }
            });
    }

    // Sorted episodes of the translation; a negative episode number keeps all of them
    private Observable<Episode> filterEpisodes(
            final SeasonTranslation translation,
            final int episode
    ) {
        // The translation must not be null. Items that are not Episode instances are dropped,
        // unlike in loadM3u8Streams, which keeps them.
        return sortEpisodes(translation.getEpisodes())
            .flatMap(new Function<Video, Observable<Episode>>() {
                @Override
                public Observable<Episode> apply(Video item) {
                    if (item != null && item instanceof Episode) return Observable.just((Episode) item);
                    return Observable.empty();
                }
            })
            .filter(new Predicate<Episode>() {
                @Override
                public boolean test(Episode item) {
                    return item != null && (item.getEpisode() == episode || episode < 0);
                }
            });
    }

    private Observable<Video> loadAlloha(SeasonTranslation translation, int episode) {
        return filterEpisodes(translation, episode)
            .flatMap(new Function<Episode, ObservableSource<Episode>>() {
                @Override
                public ObservableSource<Episode> apply(Episode item) throws Exception {
                    // Episodes that already carry streams skip the request and AllohaEpisode items
                    // load theirs. Any other episode without streams is dropped.
                    if (item.getStreams().size() > 0) return Observable.just(item);
                    if (item instanceof AllohaEpisode)
                        return new AllohaService(contextRef.get())
                            .loadStreams((AllohaEpisode) item, true);
                    return Observable.empty();
                }
            })
            .map(new Function<Episode, Video>() {
                @Override
                public Video apply(Episode item) {
                    return item;
                }
            });
    }

    // Resolves the episodes and their streams according to the translation's source
    private Observable<Video> loadEpisodes(
            final Film film,
            final SeasonTranslation translation,
            final int episode
    ) {
        // Routing uses the translation's own source id, which the loader that made it has set. The
        // checks run in order, so each later rule only sees ids that no earlier rule matched.
        if (translation == null) return Observable.empty();
        if (translation.getSourceId() == 4) return loadZonaEpisodes(translation, episode);
        if (translation.getSourceId() == 25) return loadSimpsonsEpisodes(translation, episode);
        if (translation.getSourceId() == 19) return loadKodikEpisodes(translation, episode);
        if (translation.getSourceId() == 20) return loadHdvblEpisodes(translation, episode);
        if (translation.getSourceId() == 40) return loadHdrezkaEpisodes(translation, episode);
        if (translation.getSourceId() == 23) return loadVideoCdnEpisodes(translation, episode);
        if (translation.getSourceId() == 28) return loadUstoreEpisodes(translation, episode);
        if (translation.getSourceId() == 29) return loadAlloha(translation, episode);
        if (translation.getSourceId() == 21) return loadZombieEpisodes(translation, episode);
        // Ids 42, 62, 11, 63, 64 and 43 share loadM3u8Streams. It sends no per-episode request
        // except to expand a single playlist URL.
        if (translation.getSourceId() == 42) return loadM3u8Streams(translation, episode);
        if (translation.getSourceId() == 62) return loadM3u8Streams(translation, episode);
        if (translation.getSourceId() == 11) return loadM3u8Streams(translation, episode);
        if (translation.getSourceId() == 63) return loadM3u8Streams(translation, episode);
        if (translation.getSourceId() == 64) return loadM3u8Streams(translation, episode);
        if (translation.getSourceId() == 43) return loadM3u8Streams(translation, episode);
        if (translation.getSourceId() == 17) return loadSeasonvarEpisodes(translation, episode);
        // Id 10 is handled here only for FrameSeasonTranslation. Another type with id 10 falls
        // through to the generic rule below.
        if (translation instanceof FrameSeasonTranslation && translation.getSourceId() == 10)
            return loadVideoFrameEpisodes(((FrameSeasonTranslation) translation), episode);
        if (translation.getSourceId() == 26)
            return loadUakinoEpisodes(translation, episode);
        // Any other source whose translation already holds episodes gets them sorted, with no
        // episode-number filter here; loadVideos filters by number afterwards.
        if (translation.getEpisodes() != null && translation.getEpisodes().size() > 0) {
            return sortEpisodes(translation.getEpisodes());
        }
        // Id 6 reaches this point only when there are no episodes. The season is fetched again,
        // and only the translation whose id matches this one, ignoring case, supplies its sorted
        // episodes; correct.getId() must be non-null.
        if (translation.getSourceId() == 6) {
            return FilmixSource.getSeasonTranslationWithIp(contextRef.get(), film, translation.getSeason())
                    .flatMap(new Function<SeasonTranslation, Observable<Video>>() {
                        @Override
                        public Observable<Video> apply(SeasonTranslation correct) {
                            if (correct.getId().equalsIgnoreCase(translation.getId())) {
                                return sortEpisodes(correct.getEpisodes());
                            } else return Observable.empty();
                        }
                    });
        }

        return Observable.empty();
    }

    private Observable<Video> loadHdvblEpisodes(
            SeasonTranslation translation,
            final int episode
    ) {
        if (!(translation instanceof HdvblSeasonTranslation)) return Observable.empty();
        // The alt flag is read once per call and passed to every episode request.
        final boolean altData = FeatureFlags.isAltFeatureOn(contextRef.get());
        return filterEpisodes(translation, episode)
            .flatMap(new Function<Episode, ObservableSource<Episode>>() {
                @Override
                public ObservableSource<Episode> apply(Episode item) throws Exception {
                    // Each HdvblEpisode is requested again to get its streams. Other episode types
                    // are dropped.
                    if (item instanceof HdvblEpisode)
                        return new HdvblService().getEpisode((HdvblEpisode) item, altData);
                    return Observable.empty();
                }
            })
            .map(new Function<Episode, Video>() {
                @Override
                public Video apply(Episode item) {
                    return item;
                }
            });
    }

    private Observable<Video> loadKodikEpisodes(
            SeasonTranslation translation,
            final int episode
    ) {
        if (!(translation instanceof KodikSeasonTranslation)) return Observable.empty();
        return filterEpisodes(translation, episode)
            .flatMap(new Function<Episode, ObservableSource<Episode>>() {
                @Override
                public ObservableSource<Episode> apply(Episode item) throws Exception {
                    // Each KodikEpisode gets one stream request. Other episode types are dropped.
                    if (item instanceof KodikEpisode)
                        return new KodikService().loadEpisodeStreams((KodikEpisode) item);
                    return Observable.empty();
                }
            })
            .map(new Function<Episode, Video>() {
                @Override
                public Video apply(Episode item) {
                    return item;
                }
            });
    }

    private Observable<Video> loadHdrezkaEpisodes(
            final SeasonTranslation translation,
            final int episode
    ) {
        if (!(translation instanceof RZSeasonTranslation)) return Observable.empty();
        return filterEpisodes(translation, episode)
            .flatMap(new Function<Episode, ObservableSource<Episode>>() {
                @Override
                public ObservableSource<Episode> apply(Episode item) throws Exception {
                    // The instanceof check at the top of the method lets this cast succeed. Each
                    // episode is requested together with its translation.
                    return new HdrezkaApi().getEpisodeStream(contextRef.get(), item, (RZSeasonTranslation) translation);
                }
            })
            .map(new Function<Episode, Video>() {
                @Override
                public Video apply(Episode item) {
                    return item;
                }
            });
    }

    private Observable<SeasonTranslation> loadTranslationsByName(
            Film film,
            int season,
            int sourceId,
            boolean handlePlaylist
    ) {
        // A null film, an empty name or year, or season 0 gives nothing before any source is
        // asked.
        if (film == null || TextUtils.isEmpty(film.getName()) || TextUtils.isEmpty(film.getYear()) || season == 0)
            return Observable.empty();

        // Each selection goes to a SourceMapper holding the season, the film and this resolver, so
        // SourceLoader can call loadTranslationsFromSource for each source id.
        return VideoSources.fetchSourceSelections(contextRef.get(), film, sourceId, handlePlaylist)
            .flatMap(new SourceMapper(season, film, this));
    }

    private Observable<Video> loadSeasonvarEpisodes(
            SeasonTranslation translation,
            final int episode
    ) {
        if (!(translation instanceof SeasonvarTranslation)) return Observable.empty();
        // Episodes are fetched again from the service rather than taken from the translation's
        // list, using the proxy flag for id 17 and the alt feature flag.
        return new SeasonApi(contextRef.get(), com.minovex.fs.sources.VideoSources.usesWifiProxy(contextRef.get(), 17)).getEpisodes((SeasonvarTranslation) translation, FeatureFlags.isAltFeatureOn(contextRef.get()))
            .filter(new Predicate<Episode>() {
                @Override
                public boolean test(Episode data) {
                    // Keeps only episodes of the translation's season. An episode number of 0 or
                    // below keeps all of them; otherwise only the matching number is kept.
                    return data != null && data.getSeason() == translation.getSeason() && (episode <= 0 || episode == data.getEpisode());
                }
            })
            .map(new Function<Episode, Video>() {
                @Override
                public Video apply(Episode item) {
                    return item;
                }
            });
    }

    private Observable<Video> loadSimpsonsEpisodes(
            final SeasonTranslation translation,
            final int episode
    ) {
        return sortEpisodes(translation.getEpisodes())
            .filter(new Predicate<Video>() {
                @Override
                public boolean test(Video item) {
                    // A negative number keeps every item; otherwise only the Episode with that
                    // number passes.
                    return episode < 0 || item instanceof Episode && episode == ((Episode) item).getEpisode();
                }
            })
            .flatMap(new Function<Video, ObservableSource<Video>>() {
                @Override
                public ObservableSource<Video> apply(Video item) throws Exception {
                    // Only SimpsonsEpisodeInfo items are fetched, using the translation's source
                    // info id, which loadSimpsons guarantees is positive.
                    if (item instanceof SimpsonsEpisodeInfo)
                        return new SimpsonsApi(contextRef.get())
                            .getEpisode((SimpsonsEpisodeInfo) item, translation.getSourceInfoId())
                            .map(new Function<Episode, Video>() {
                                @Override
                                public Video apply(Episode episode) throws Exception {
                                    // Inside this map, the parameter named episode is the loaded
                                    // Episode and shadows the requested number. Each loaded
                                    // episode is tagged with this translation's id.
                                    episode.setTranslationId(translation.getId());
                                    return episode;
                                }
                            });
                    return Observable.empty();
                }
            });
    }

    private Observable<Video> loadUstoreEpisodes(
            SeasonTranslation translation,
            final int episode
    ) {
        // isFeatureOn is read once and passed to every stream request in this call.
        final boolean altData = FeatureFlags.isFeatureOn(contextRef.get());
        // For an UstoreSeasonTranslation the service list is used. If it emits nothing, or the
        // translation is another type, the translation's own episodes are used instead. An error
        // from the service is not replaced here; loadVideos turns it into an empty result.
        return (translation instanceof UstoreSeasonTranslation ?
                new UstoreService().getEpisodes((UstoreSeasonTranslation) translation)
                        .map(new Function<Episode, Video>() {
                            @Override
                            public Video apply(Episode item) throws Exception {
                                return item;
                            }
                        }) :
                Observable.<Video>empty())
            .switchIfEmpty(Observable.fromIterable(
                translation.getEpisodes()
            ))
            .filter(new Predicate<Video>() {
                @Override
                public boolean test(Video item) throws Exception {
                    // By operator precedence, this keeps an Episode with the requested number, or
                    // any item at all when the number is negative.
                    return item instanceof Episode && ((Episode) item).getEpisode() == episode || episode < 0;
                }
            })
            .flatMap(new Function<Video, ObservableSource<Episode>>() {
                @Override
                public ObservableSource<Episode> apply(Video item) throws Exception {
                    // Only UstoreEpisode items get streams and all others are dropped, so the
                    // fallback list yields nothing unless it holds UstoreEpisode items.
                    if (item instanceof UstoreEpisode) return new UstoreService().getEpisodeStreams((UstoreEpisode) item, altData);
                    return Observable.empty();
                }
            })
            .map(new Function<Episode, Video>() {
                @Override
                public Video apply(Episode item) {
                    return item;
                }
            });
    }

    private Observable<Video> loadVideoCdnEpisodes(
            final SeasonTranslation translation,
            final int episode
    ) {
        if (!(translation instanceof VCDNSeasonTranslation)) return Observable.empty();
        final boolean altData = FeatureFlags.isFeatureOn(contextRef.get());
        // All filtered episodes are collected into one list and handed over in a single call. If
        // none match, the empty list is still passed.
        return filterEpisodes(translation, episode)
            .toList()
            .flatMapObservable(new Function<List<Episode>, ObservableSource<Episode>>() {
                @Override
                public ObservableSource<Episode> apply(List<Episode> episodes) throws Exception {
                    return new VideoCDNService().loadEpisodeStreams((VCDNSeasonTranslation) translation, episodes, altData);
                }
            })
            .map(new Function<Episode, Video>() {
                @Override
                public Video apply(Episode item) {
                    return item;
                }
            });
    }

    private Observable<Video> loadVideoFrameEpisodes(FrameSeasonTranslation translation, final int episode) {
        if (translation == null) return Observable.empty();
        if (frameApi == null) frameApi = new VideoFrameApi();
        // Episodes are emitted sorted and filtered, just as the translation holds them, with no
        // further request.
        return filterEpisodes(translation, episode)
            .map(new Function<Episode, Video>() {
                @Override
                public Video apply(Episode item) {
                    return item;
                }
            });
    }

    private Observable<Video> loadZombieEpisodes(
            final SeasonTranslation translation,
            final int episode
    ) {
        final boolean altData = FeatureFlags.isFeatureOn(contextRef.get());
        return filterEpisodes(translation, episode)
            .flatMap(new Function<Episode, ObservableSource<Episode>>() {
                @Override
                public ObservableSource<Episode> apply(Episode item) throws Exception {
                    // Each episode is resolved together with its translation and the isFeatureOn
                    // flag read at call time.
                    return new ZombieService().resolveEpisode(item, translation, altData);
                }
            })
            .map(new Function<Episode, Video>() {
                @Override
                public Video apply(Episode item) {
                    return item;
                }
            });
    }

    private Observable<SeasonTranslation> loadAllohaTranslations(Film film, String kpId, int season) {
        // Refs follow the loadVideoCdn rule. The kp, IMDb and World Art ids all go to
        // AllohaService, and loadAlloha later loads streams for its episodes.
        String imdbId = film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null ? ((FilmWithRefs) film).getRefs().imdb : null;
        String worldArtId = film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null ? ((FilmWithRefs) film).getRefs().world_art_id : null;
        return new AllohaService(contextRef.get()).getSeasonTranslations(kpId, imdbId, worldArtId, season);
    }

    private Observable<SeasonTranslation> loadAshdi(Film film, String kpId, final int season) {
        return new AshdiService().getMovie(film, kpId)
                .flatMap(new Function<dkc.video.services.ashdi.model.Movie, ObservableSource<SeasonTranslation>>() {
                    @Override
                    public ObservableSource<SeasonTranslation> apply(dkc.video.services.ashdi.model.Movie movie) throws Exception {
                        // Each movie found by film and kp id leads to one season request by its
                        // URL, each on a new AshdiService.
                        return new AshdiService().getSeasons(movie.url, season);
                    }
                });
    }

    private Observable<SeasonTranslation> loadBazon(Film film, String kpId, final int season) {
        BazonService service = new BazonService();
        // Only the kp id and season are passed on.
        return service.getSeasonTranslation(kpId, season);
    }

    private Observable<SeasonTranslation> loadCdnMovies(Film film, String kpId, final int season) {
        return VideoSources.getCdnMoviesRef(film, kpId)
            .flatMap(new Function<String, ObservableSource<SeasonTranslation>>() {
                @Override
                public ObservableSource<SeasonTranslation> apply(String url) throws Exception {
                    // The reference is resolved first, then one season request is made for each
                    // URL emitted.
                    return new CDNMoviesService(contextRef.get()).getSeason(url, season);
                }
            });
    }

    private Observable<SeasonTranslation> loadEmule(Film film, String kpId, final int season) {
        EmuleService service = new EmuleService();
        return service.getSeasonTranslations(kpId, season)
            .filter(new Predicate<SeasonTranslation>() {
                @Override
                public boolean test(SeasonTranslation translation) {
                    // Same season filter as loadFilmozavr: null items and translations for other
                    // seasons are dropped.
                    return translation != null && translation.getSeason() == season;
                }
            });
    }

    public Observable<Video> loadEpisodesWithNames(final Film film, final SeasonTranslation translation) {
        // A film with a name and a year is required; otherwise nothing is loaded.
        if (film == null || TextUtils.isEmpty(film.getName()) || TextUtils.isEmpty(film.getYear()))
            return Observable.empty();

        if (CommonUtils.isVersionCompatible(Build.VERSION_CODES.HONEYCOMB)) return Observable.empty();

        // Schedule titles are fetched only when the load_episodes_names config flag is on. When
        // the flag is off or the schedule is empty, defaultIfEmpty supplies an empty Season, so
        // the flatMap still runs and the episodes load without new titles.
        return (AppConfig.getBoolean(contextRef.get(), "load_episodes_names", Boolean.FALSE) ?
                ShowScheduleLoader.getSeason(contextRef.get(), film, translation.getSeason()) :
                Observable.<ShowSchedule.Season>empty())
            .defaultIfEmpty(new ShowSchedule.Season())
            .flatMap(new Function<ShowSchedule.Season, Observable<Video>>() {
                @Override
                public Observable<Video> apply(final ShowSchedule.Season season) {
                    // All episodes are loaded, since -1 turns off the episode-number filter in
                    // loadVideos.
                    return loadVideos(film, translation, -1)
                        .map(new Function<Video, Video>() {
                            @Override
                            public Video apply(Video video) {
                                if (video instanceof Episode && season != null && season.size() > 0) {
                                    // A title is used only when both the episode and the season
                                    // numbers match and it is non-empty, so a schedule entry for
                                    // season 2, episode 3 renames only that episode. If several
                                    // entries match, the last one wins.
                                    for (ShowSchedule.Episode episode : season) {
                                        if (episode.getEpisode() == ((Episode) video).getEpisode() && episode.getSeason() == ((Episode) video).getSeason()
                                                && !TextUtils.isEmpty(episode.getTitle()))
                                            video.setTitle(episode.getTitle());
                                    }
                                }
                                return video;
                            }
                        });
                }
            });
    }

    public Observable<SeasonTranslation> loadTranslations(
            final Film film,
            int season,
            int sourceId,
            boolean handlePlaylist
    ) {
        return loadTranslationsByName(film, season, sourceId, handlePlaylist)
            .map(new Function<SeasonTranslation, SeasonTranslation>() {
                @Override
                public SeasonTranslation apply(SeasonTranslation translation) {
                    Context context = contextRef.get();
                    // Translations without an id, or arriving after the context is gone, pass
                    // through unchanged. Otherwise the last watch date from history is set as
                    // seen, and the title and subtitle are translated. A new WatchHistoryDb is
                    // opened for each translation.
                    if (translation != null && !TextUtils.isEmpty(translation.getId()) && context != null) {
                        WatchHistoryDb store = new WatchHistoryDb(context);
                        translation.setSeen(store.getLastWatchDate(translation.getId()));
                        translation.setTitle(titleCleaner.translate(translation.getTitle(), context));
                        translation.setSubtitle(titleCleaner.translate(translation.getSubtitle(), context));
                    }
                    return translation;
                }
            });
    }

    public Observable<TranslationVideo> loadTranslationVideos(
            final Context context,
            final Film film,
            final int season,
            final int episode,
            final int sourceId,
            boolean handlePlaylist
    ) {
        // Each translation's videos are loaded for the requested episode and paired with that
        // translation, giving one TranslationVideo per video.
        return loadTranslations(film, season, sourceId, handlePlaylist)
            .flatMap(new Function<SeasonTranslation, Observable<TranslationVideo>>() {
                @Override
                public Observable<TranslationVideo> apply(final SeasonTranslation translation) {
                    return loadVideos(film, translation, episode)
                        .map(new Function<Video, TranslationVideo>() {
                            @Override
                            public TranslationVideo apply(Video video) {
                                return new TranslationVideo(translation, video);
                            }
                        });
                }
            });
    }

    // Loads the episodes with a timeout and marks the ones already seen
    private Observable<Video> loadVideos(
            final Film film,
            final SeasonTranslation translation,
            final int episode
    ) {
        if (translation == null) return Observable.empty();
        // Watched episode numbers are read once, when this method is called rather than on
        // subscription, so the lookup runs on the calling thread.
        WatchHistoryDb seenStore = new WatchHistoryDb(contextRef.get());
        final List<Integer> seenEpisodes = seenStore.getWatchedEpisodes(translation.getSeason(), film);

        // timeout signals an error when 30 seconds pass without the next item. That error, like
        // any failure from the loaders, ends the stream quietly and keeps the videos already
        // emitted.
        return loadEpisodes(film, translation, episode)
                .timeout(30, TimeUnit.SECONDS)
                .onErrorResumeNext(Observable.empty())
                .flatMap(new Function<Video, Observable<Video>>() {
                    @Override
                    public Observable<Video> apply(Video video) {
                        return Observable.just(video);
                    }
                })
                .filter(new Predicate<Video>() {
                    @Override
                    public boolean test(Video video) {
                        // An episode number of 0 or below keeps all videos. A positive number
                        // keeps only the matching Episode and drops videos that are not episodes.
                        return episode <= 0 || video instanceof Episode && ((Episode) video).getEpisode() == episode;
                    }
                })
                .map(new Function<Video, Video>() {
                    @Override
                    public Video apply(Video video) {
                        // In a full listing, an episode is marked seen with 1 if its number is in
                        // the watched list. A single requested episode, or a video that is not an
                        // episode but has an id, instead gets its watch date looked up by id and
                        // source id.
                        if (video instanceof Episode && episode <= 0) {
                            if (seenEpisodes != null && seenEpisodes.size() > 0 && seenEpisodes.contains(((Episode) video).getEpisode())) video.setSeen(1);
                        } else if (video != null && !TextUtils.isEmpty(video.getId())) {
                            final WatchHistoryDb store = new WatchHistoryDb(contextRef.get());
                            video.setSeen(store.getWatchDateForSource(video.getId(), video.getSourceId()));
                        }
                        return video;
                    }
                })
                .map(new Function<Video, Video>() {
                    @Override
                    public Video apply(Video video) throws Exception {
                        // Referers are applied last, after seen marking, to every emitted video.
                        VideoSources.applyReferers(video);
                        return video;
                    }
                });
    }
}

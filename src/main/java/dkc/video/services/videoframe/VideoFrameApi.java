package dkc.video.services.videoframe;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.video.network.UserAgent;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.m3u8.M3U8Api;
import dkc.video.services.streams.StreamSelector;
import dkc.video.services.videoframe.parse.FrameSeasonTranslationConverter;
import dkc.video.services.videoframe.parse.VideoFrameConverterFactory;
import dkc.video.services.zombie.model.SearchResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import logging.core.ErrorLogger;

import okhttp3.HttpUrl;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Tag;
import retrofit2.http.Url;

import app.settings.AppSettings;

/**
 * Looks up titles on the search API, builds translations, episodes and videos from the results,
 * and resolves an embed page to playable streams. Any network or parse failure ends a stream empty
 * rather than with an error.
 */
public class VideoFrameApi {
    public static String defaultHost = "videoframe.space";
    /**
     * Changed by initHost at run time. baseUrl() reads it on each call, but the Retrofit clients
     * built in the constructor keep the base URL they were given then.
     */
    public static String host = defaultHost;

    private final M3U8Api m3u8Api = new M3U8Api(true);

    private final Retrofit mainRetrofit;
    private final Retrofit tokenRetrofit;
    private final Retrofit searchRetrofit;

    /**
     * The main and token clients share the host base URL. The search client has its own fixed
     * base.
     */
    public VideoFrameApi() {
        VideoFrameRetrofit retrofit = new VideoFrameRetrofit();
        mainRetrofit = retrofit.buildRetrofit(baseUrl(), new VideoFrameConverterFactory(), 2);
        tokenRetrofit = retrofit.createRetrofit(baseUrl(), 2);
        searchRetrofit = retrofit.searchRetrofit();
    }


    /**
     * Emits the translations of one season. It uses the search result when one exists, and
     * otherwise only the kinopoisk id.
     */
    public Observable<SeasonTranslation> getSeasonTranslations(final String kpId, String imdbId, final int season) {
        // When both searches find nothing, a bare record holding only kpId keeps the chain going.
        // An empty kpId ends it with nothing.
        return searchShows(kpId, imdbId).switchIfEmpty(
                Observable.just(kpId)
                        .filter(new Predicate<String>() {
                            @Override
                            public boolean test(String id) throws Exception {
                                return !TextUtils.isEmpty(id);
                            }
                        })
                        .map(new Function<String, Short>() {
                            @Override
                            public Short apply(String id) throws Exception {
                                Short media = new Short();
                                media.kinopoisk_id = kpId;
                                return media;
                            }
                        }))
                .flatMap(new Function<Short, ObservableSource<FrameSeasonTranslation>>() {
                    @Override
                    public ObservableSource<FrameSeasonTranslation> apply(Short media) throws Exception {
                        // Season data already in the search result is preferred. The frame pages
                        // are fetched only when it yields nothing, and alternative translations
                        // are followed only when the record has no path of its own.
                        return buildSeasonTranslations(media, season)
                         .switchIfEmpty(fetchSeasonTranslations(kpId, media, season, TextUtils.isEmpty(media.path)));
                    }
                }).filter(new Predicate<FrameSeasonTranslation>() {
                    @Override
                    public boolean test(FrameSeasonTranslation translation) throws Exception {
                        // Fetched pages can report a different season, and ones without an id
                        // cannot be addressed later, so both are dropped.
                        if (translation.getSeason() != season) return false;
                        return !TextUtils.isEmpty(translation.getId());
                    }
                }).map(new Function<FrameSeasonTranslation, SeasonTranslation>() {
                    @Override
                    public SeasonTranslation apply(FrameSeasonTranslation translation) throws Exception {
                        // The show id is always kpId, even when the match came from the IMDb
                        // search.
                        translation.setShowId(kpId);
                        return translation;
                    }
                })
                .onErrorResumeNext(Observable.<SeasonTranslation>empty());
    }

    /**
     * One Video per movie translation. Each carries a single embed stream that is resolved later
     * through getStreams.
     */
    public Observable<Video> getVideos(final String kpId, String imdbId, boolean hd) {
        return getMovieTranslations(kpId, imdbId).flatMap(new Function<MovieTranslations.MovieTranslation, Observable<Video>>() {
            @Override
            public Observable<Video> apply(MovieTranslations.MovieTranslation t) {
                Video video = new Video();
                video.setId(t.getId());
                video.setSourceId(10);
                video.setTitle(t.getTranslationName());
                video.setSubtitle(t.getMovieTitle());

                VideoStream vs = new VideoFrameEmbed(t.getUrl());
                if (!TextUtils.isEmpty(t.getSource())) {
                    vs.setQualityLabel(t.getSource());
                }

                video.getStreams().add(vs);
                return Observable.just(video);
            }
        }).onErrorResumeNext(Observable.<Video>empty());
    }

    public io.reactivex.Maybe<List<VideoStream>> getStreams(VideoFrameEmbed embed, final boolean alt) {
        return resolveVideo(embed).flatMap(new Function<FrameVideo, Observable<List<VideoStream>>>() {
            @Override
            public Observable<List<VideoStream>> apply(FrameVideo frameVideo) throws Exception {
                return toVideoStreams(frameVideo, alt);
            }
        }).firstElement();
    }

    /**
     * Emits one entry per translation of a movie, taken from the search result's versions when
     * present.
     */
    private Observable<MovieTranslations.MovieTranslation> getMovieTranslations(final String kpId, String imdbId) {
        // when the search finds nothing, continue with only the kinopoisk id
        return searchShows(kpId, imdbId).switchIfEmpty(
                Observable.just(kpId)
                        .filter(new Predicate<String>() {
                            @Override
                            public boolean test(String id) throws Exception {
                                return !TextUtils.isEmpty(id);
                            }
                        })
                        .map(new Function<String, Short>() {
                            @Override
                            public Short apply(String id) throws Exception {
                                Short media = new Short();
                                media.kinopoisk_id = kpId;
                                return media;
                            }
                        }))
                .flatMap(new Function<Short, ObservableSource<MovieTranslations.MovieTranslation>>() {
                    @Override
                    public ObservableSource<MovieTranslations.MovieTranslation> apply(final Short media) throws Exception {
                        final List<Short.Translation> translations = media.versions;
                        // When the search record lists versions, they are used directly and no
                        // frame page is requested.
                        if (translations != null && translations.size() > 0) {
                            return Observable.fromIterable(media.versions).map(new Function<Short.Translation, MovieTranslations.MovieTranslation>() {
                                @Override
                                public MovieTranslations.MovieTranslation apply(Short.Translation t) throws Exception {
                                    MovieTranslations.MovieTranslation movieTranslation = new MovieTranslations.MovieTranslation();
                                    movieTranslation.setMovieTitle(media.title_ru);
                                    movieTranslation.setTranslationName(t.translate);
                                    movieTranslation.setUrl(t.path);
                                    movieTranslation.setSource(t.source);
                                    String slug = FrameSeasonTranslationConverter.extractSlug(t.path);
                                    // With no slug in the path, the translation keeps no id.
                                    if (!TextUtils.isEmpty(slug)) movieTranslation.setId(slug);
                                    return movieTranslation;
                                }
                            });
                        }

                        //fetch by kp_id
                        return fetchMovieTranslations(kpId, media);
                    }
                });
    }

    /**
     * The page URL is the record's path, or the frameindex URL for kpId when the path is empty.
     * When both are empty nothing is requested.
     */
    private Observable<MovieTranslations.MovieTranslation> fetchMovieTranslations(final String kpId, Short media) {
        if (media == null) return Observable.empty();

        return Observable.just(media).map(new Function<Short, String>() {
            @Override
            public String apply(Short m) throws Exception {
                return m.path;
            }
        }).filter(new Predicate<String>() {
            @Override
            public boolean test(String s) throws Exception {
                return !TextUtils.isEmpty(s);
            }
        }).switchIfEmpty(Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (!TextUtils.isEmpty(kpId)) {
                    return baseUrl() + "frameindex.php?kp_id=" + kpId;
                }
                return "";
            }
        })).filter(new Predicate<String>() {
            @Override
            public boolean test(String url) throws Exception {
                return !TextUtils.isEmpty(url);
            }
        }).flatMap(new Function<String, ObservableSource<MovieTranslations>>() {
            @Override
            public ObservableSource<MovieTranslations> apply(String url) throws Exception {
                return mainRetrofit.create(Api.class).movieIframe(url);
            }
        }).flatMap(new Function<MovieTranslations, ObservableSource<MovieTranslations.MovieTranslation>>() {
            @Override
            public ObservableSource<MovieTranslations.MovieTranslation> apply(MovieTranslations translations) throws Exception {
                // A single translation without a URL points back at the frameindex page for kpId.
                // For example, kpId 123 gives baseUrl() + "frameindex.php?kp_id=123".
                if (translations.size() == 1 && TextUtils.isEmpty(translations.get(0).getUrl())) {
                    translations.get(0).setUrl(baseUrl() + "frameindex.php?kp_id=" + kpId);
                }
                return Observable.fromIterable(translations.getItems());
            }
        });
    }

    /**
     * Same URL choice as fetchMovieTranslations. Any failure, including one from an alternative
     * page, ends the stream quietly after whatever was already emitted.
     */
    private Observable<FrameSeasonTranslation> fetchSeasonTranslations(final String kpId, Short media, final int season, final boolean fetchAlt) {
        if (media == null) return Observable.empty();
        return Observable.just(media).map(new Function<Short, String>() {
            @Override
            public String apply(Short m) throws Exception {
                return m.path;
            }
        }).filter(new Predicate<String>() {
            @Override
            public boolean test(String s) throws Exception {
                return !TextUtils.isEmpty(s);
            }
        }).switchIfEmpty(Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (!TextUtils.isEmpty(kpId)) {
                    return baseUrl() + "frameindex.php?kp_id=" + kpId;
                }
                return "";
            }
        })).filter(new Predicate<String>() {
            @Override
            public boolean test(String url) throws Exception {
                return !TextUtils.isEmpty(url);
            }
        }).flatMap(new Function<String, ObservableSource<FrameSeasonTranslation>>() {
            @Override
            public ObservableSource<FrameSeasonTranslation> apply(String url) throws Exception {
                return mainRetrofit.create(Api.class).showIframe(url, season).flatMap(new Function<FrameSeasonTranslation, ObservableSource<FrameSeasonTranslation>>() {
                    @Override
                    public ObservableSource<FrameSeasonTranslation> apply(FrameSeasonTranslation t) throws Exception {
                        // Each alternative translation costs one more page request for the same
                        // season. Without fetchAlt only the first page is used.
                        if (fetchAlt && t.getAltTranslations().size() > 0) {
                            return Observable.just(t).concatWith(
                                    Observable.fromIterable(t.getAltTranslations()).flatMap(new Function<MovieTranslations.MovieTranslation, ObservableSource<FrameSeasonTranslation>>() {
                                        @Override
                                        public ObservableSource<FrameSeasonTranslation> apply(MovieTranslations.MovieTranslation movieTranslation) throws Exception {
                                            return mainRetrofit.create(Api.class).showIframe(movieTranslation.getUrl(), season);
                                        }
                                    })
                            );
                        }
                        return Observable.just(t);
                    }
                });
            }
        }).onErrorResumeNext(Observable.<FrameSeasonTranslation>empty());
    }

    /**
     * Builds season translations from the search record alone, with no network calls. Only the
     * requested season is kept, and only when it has at least one episode.
     */
    private Observable<FrameSeasonTranslation> buildSeasonTranslations(Short media, final int season) {
        if (media == null || media.seasons == null) return Observable.empty();
        return Observable.fromIterable(media.seasons).map(new Function<Short.SeasonTranslation, FrameSeasonTranslation>() {
            @Override
            public FrameSeasonTranslation apply(Short.SeasonTranslation t) throws Exception {
                FrameSeasonTranslation translation = new FrameSeasonTranslation();
                translation.setUrl(t.path);

                String slug = FrameSeasonTranslationConverter.extractSlug(t.path);
                if (!TextUtils.isEmpty(slug)) {
                    // Without a slug, no title, season or episodes are set, so the final filter
                    // drops the entry.
                    translation.setId(String.format("framevideo%s", slug));

                    translation.setTitle(t.translate);
                    translation.setSeason(t.season_num);
                    // Episodes and tokens are paired by index, so they need the same length.
                    // Otherwise no episodes are added and the entry is filtered out.
                    if (t.episodes != null && t.episodes_tokens != null
                            && t.episodes.size() == t.episodes_tokens.size()) {

                        for (int i = 0; i < t.episodes_tokens.size(); i++) {
                            String etoken = t.episodes_tokens.get(i);
                            FrameEpisode episode = new FrameEpisode();
                            episode.setSeason(translation.getSeason());
                            episode.setEpisode(t.episodes.get(i));
                            // Slug "abc", season 2 and episode 5 give the id "abc_2_5".
                            episode.setId(String.format("%s_%d_%d", slug, episode.getSeason(), episode.getEpisode()));
                            episode.setTranslationId(translation.getId());

                            // The episode URL is the season path with every occurrence of the slug
                            // replaced by the episode token. A result that does not parse leaves
                            // the path empty, and the episode is skipped.
                            HttpUrl url = HttpUrl.parse(t.path.replace(slug, etoken));
                            if (url != null) episode.setPath(url.toString());

                            if (!TextUtils.isEmpty(episode.getPath())) {
                                VideoFrameEmbed embed = new VideoFrameEmbed(episode.getPath());
                                // This uses the requested season. Entries for other seasons are
                                // filtered out afterwards, so it matches the translation's season.
                                embed.setSeason(Integer.toString(season));
                                embed.setEpisode(Integer.toString(episode.getEpisode()));
                                if (!TextUtils.isEmpty(t.source)) {
                                    embed.setQualityLabel(t.source);
                                }
                                episode.getStreams().add(embed);
                                translation.getEpisodes().add(episode);
                            }
                        }
                    }
                }

                translation.setTotalEpisodes(translation.getEpisodes().size());
                return translation;
            }
        }).filter(new Predicate<FrameSeasonTranslation>() {
            @Override
            public boolean test(FrameSeasonTranslation translation) throws Exception {
                return translation.getSeason() == season && translation.getEpisodes().size() > 0;
            }
        });
    }

    /**
     * Two steps. First the embed page gives a token, then loadvideo exchanges it for a media URL.
     * An embed URL that does not parse yields nothing.
     */
    private Observable<FrameVideo> resolveVideo(final VideoFrameEmbed embed) {
        if (HttpUrl.parse(embed.getUrl()) == null) return Observable.empty();
        return mainRetrofit.create(Api.class).frameToken(embed.getUrl(), "emblix.cc")
                .filter(new Predicate<VideoFrameEmbedInfo>() {
                    @Override
                    public boolean test(VideoFrameEmbedInfo token) {
                        return token != null && !TextUtils.isEmpty(token.getToken());
                    }
                })
                .flatMap(new Function<VideoFrameEmbedInfo, Observable<FrameVideo>>() {
                    @Override
                    public Observable<FrameVideo> apply(final VideoFrameEmbedInfo embedInfo) {
                        // floor(random * 1001) is 0 to 1000, so the id ranges from 2000 to 3000
                        // inclusive.
                        int randomId = (int)(Math.floor(Math.random() * 1001) + 2000);
                        return tokenRetrofit.create(Api.class)
                                .accToken(
                                        "emblix.cc",
                                        embed.getUrl(),
                                        embedInfo.getToken(),
                                        embedInfo.getType(),
                                        "false",
                                        embed.getSeason(),
                                        embed.getEpisode(),
                                        1080,
                                        randomId,
                                        "vid"
                                )
                                .flatMap(new Function<AccToken, Observable<FrameVideo>>() {
                            @Override
                            public Observable<FrameVideo> apply(AccToken token) {
                                // The response is checked in this order: a direct src, then
                                // show.links, then show.youtube. Any exception while reading the
                                // JSON is logged, and the token yields nothing.
                                try {
                                    if (token != null) {
                                        if (!TextUtils.isEmpty(token.src)) {
                                            FrameVideo fv = new FrameVideo();
                                            fv.dataToken = embedInfo.getToken();
                                            fv.url = token.src;
                                            fv.resolved = true;
                                            return Observable.just(fv);
                                        } else if (token.show != null && token.show instanceof JsonObject) {
                                            if (((JsonObject) token.show).has("links")) {
                                                JsonElement alinks = ((JsonObject) token.show).get("links");
                                                List<String> linkList = new ArrayList<>();
                                                // "links" may be an array of objects or one object.
                                                // Entries without "url" are skipped.
                                                if (alinks instanceof JsonArray) {
                                                    for (JsonElement item : ((JsonArray) alinks)) {
                                                        if (item instanceof JsonObject && ((JsonObject) item).has("url")) {
                                                            linkList.add(((JsonObject) item).get("url").getAsString());
                                                        }
                                                    }
                                                } else if (alinks instanceof JsonObject) {
                                                    if (((JsonObject) alinks).has("url"))
                                                        linkList.add(((JsonObject) alinks).get("url").getAsString());
                                                }
                                                return Observable.fromIterable(linkList).flatMap(new Function<String, Observable<FrameVideo>>() {
                                                    @Override
                                                    public Observable<FrameVideo> apply(String s) {
                                                        if (!TextUtils.isEmpty(s)) {
                                                            FrameVideo fv = new FrameVideo();
                                                            fv.dataToken = embedInfo.getToken();
                                                            fv.url = s;
                                                            fv.resolved = true;
                                                            return Observable.just(fv);
                                                        }
                                                        return Observable.empty();
                                                    }
                                                });
                                            } else if (((JsonObject) token.show).has("youtube")) {
                                                final JsonObject fvideo = ((JsonObject) token.show).getAsJsonObject("youtube");
                                                if (fvideo != null && fvideo.has("validate")) {
                                                    return Observable.just(fvideo.get("validate").getAsString()).flatMap(new Function<String, Observable<FrameVideo>>() {
                                                        @Override
                                                        public Observable<FrameVideo> apply(String url) {
                                                            // The validate value is sent as the CSRF header, and
                                                            // quality "360" is requested.
                                                            return tokenRetrofit.create(Api.class).video(
                                                                    embedInfo.getRef(),
                                                                    url,
                                                                    "false",
                                                                    "360",
                                                                    "vid"
                                                            ).map(new Function<FrameVideo, FrameVideo>() {
                                                                @Override
                                                                public FrameVideo apply(FrameVideo v) throws Exception {
                                                                    v.dataToken = embedInfo.getToken();
                                                                    v.resolved = true;
                                                                    return v;
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            }
                                        }

                                    }
                                } catch (Exception ex) {
                                    ErrorLogger.e(ex);
                                }
                                return Observable.empty();
                            }
                        });
                    }
                }).filter(new Predicate<FrameVideo>() {
                    @Override
                    public boolean test(FrameVideo frameVideo) {
                        // Resolutions without a URL are dropped here so that toVideoStreams never
                        // sees them.
                        return frameVideo != null && !TextUtils.isEmpty(frameVideo.url);
                    }
                }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends FrameVideo>>() {
                    @Override
                    public ObservableSource<? extends FrameVideo> apply(Throwable throwable) throws Exception {
                        // on 402 hand back the unresolved embed page
                        if (throwable instanceof HttpException
                                && ((HttpException) throwable).code() == 402) {
                            // The resolved flag is not set here. The data token is taken from the
                            // slug of the embed URL, not from a token response.
                            FrameVideo fv = new FrameVideo();
                            fv.dataToken = FrameSeasonTranslationConverter.extractSlug(embed.getUrl());
                            fv.url = embed.getUrl();
                            return Observable.just(fv);
                        }
                        // Errors other than 402 end the stream empty.
                        return Observable.empty();
                    }
                });
    }

    /**
     * An unresolved video becomes a one-item list holding the embed itself. A resolved one is
     * loaded as an m3u8 playlist with the playback User-Agent. An empty or unparsable URL yields
     * nothing.
     */
    private Observable<List<VideoStream>> toVideoStreams(FrameVideo video, final boolean alt) {
        if (video == null || TextUtils.isEmpty(video.url)) return Observable.empty();
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", UserAgent.DEFAULT.getValue());

        HttpUrl tUrl = HttpUrl.parse(video.url);
        if (tUrl == null) return Observable.empty();

        if (!video.resolved) {
            List<VideoStream> streams = new ArrayList<>();
            streams.add(new VideoFrameEmbed(video.url));
            return Observable.just(streams);
        }

        return m3u8Api.loadStreams(tUrl.toString(), headers)
                .map(new Function<List<VideoStream>, List<VideoStream>>() {
                    @Override
                    public List<VideoStream> apply(List<VideoStream> strmList) {
                        // alt selects rewrite mode, otherwise default mode.
                        return StreamSelector.selectStreams(strmList, alt ? StreamSelector.MODE_REWRITE_URL : StreamSelector.MODE_DEFAULT);
                    }
                });
    }

    public static String baseUrl() {
        return String.format("https://%s/", host);
    }

    /**
     * Searches only when the id is a valid film id. Empty results and errors both come back empty,
     * which lets searchShows fall through to the IMDb search.
     */
    private Observable<SearchResponse<Short>> searchByKpId2(String kpId) {
        if (!KPUrlUtils.isValidFilmId(kpId)) return Observable.empty();
        return searchRetrofit.create(Api.class).searchByKpId(kpId)
                .filter(new Predicate<SearchResponse<Short>>() {
                    @Override
                    public boolean test(SearchResponse<Short> response) throws Exception {
                        return response.results != null && response.results.size() > 0;
                    }
                })
                .onErrorResumeNext(Observable.<SearchResponse<Short>>empty());
    }

    private Observable<SearchResponse<Short>> searchByImdbId2(String imdbId) {
        if (TextUtils.isEmpty(imdbId)) return Observable.empty();
        return searchRetrofit.create(Api.class).searchByImdbId(imdbId)
                .filter(new Predicate<SearchResponse<Short>>() {
                    @Override
                    public boolean test(SearchResponse<Short> response) throws Exception {
                        return response.results != null && response.results.size() > 0;
                    }
                })
                .onErrorResumeNext(Observable.<SearchResponse<Short>>empty());
    }

    /**
     * The IMDb search runs only when the kinopoisk search yields nothing. Each result record is
     * emitted separately.
     */
    private Observable<Short> searchShows(String kpId, String imdbId) {
        return searchByKpId2(kpId)
                .switchIfEmpty(searchByImdbId2(imdbId))
                .flatMap(new Function<SearchResponse<Short>, ObservableSource<Short>>() {
                    @Override
                    public ObservableSource<Short> apply(SearchResponse<Short> response) throws Exception {
                        return Observable.fromIterable(response.results);
                    }
                });
    }

    /**
     * A null context leaves the current host unchanged.
     */
    public static void initHost(Context context) {
        if (context == null) return;
        host = AppSettings.getSourceUrlOrDefault(context, "videoframe", defaultHost);
    }

    private interface Api {
        @GET("movies")
        Observable<MovieSearchResults> movies(@Query("kp_id") String ids);

        @GET("tv/&kp_id={kp_id}")
        Observable<TVSearchResults> tv(@Path("kp_id") String id);

        @GET("frameindex.php")
        Observable<FrameSeasonTranslation> tv(@Query("kp_id") String kpId, @Query("season") int seasonNumber);

        @GET("frameindex.php")
        Observable<MovieTranslations> movie(@Query("kp_id") String id);

        /**
         * The full page URL comes from the caller, and season is appended as a query parameter.
         */
        @GET
        Observable<FrameSeasonTranslation> showIframe(@Url String url, @Query("season") int season);

        @GET
        Observable<MovieTranslations> movieIframe(@Url String url);

        /**
         * The per-call X-REF is passed in here. HeaderInterceptor sets Referer on every request.
         */
        @Headers({"Accept:text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8",
                "Accept-Language:ru-RU,ru;q=0.9,en-US;q=0.8,en;q=0.7,kk;q=0.6,tg;q=0.5"})
        @GET
        Observable<VideoFrameEmbedInfo> frameToken(@Url String url, @Header("X-REF") String referer);

        /**
         * Tag "vid" makes HeaderInterceptor add its extra headers and overwrite User-Agent and
         * X-REF.
         */
        @FormUrlEncoded
        @POST("loadvideo")
        Observable<FrameVideo> video(@Header("X-REF") String referer, @Header(
                "X-CSRF-TOKEN") String csrfToken,  @Field("mobile") String mobile, @Field("q") String quality, @Tag  String tag);

        /**
         * The Referer value given here is replaced by HeaderInterceptor, because header() replaces
         * any existing value.
         */
        @FormUrlEncoded
        @POST("loadvideo")
        Observable<AccToken> accToken(@Header("X-REF") String ref, @Header(
                "Referer") String referer, @Field("token") String token, @Field("type") String type, @Field("mobile") String mobile,
                                               @Field("season") String season, @Field("episode") String episode, @Field("q") int quality, @Field("id") int id,
                @Tag  String tag);

        /**
         * Both searches request media and seasons in one response, which buildSeasonTranslations
         * relies on.
         */
        @GET("search?include=media,seasons")
        Observable<SearchResponse<Short>> searchByKpId(@Query("kp") String ids);

        @GET("search?include=media,seasons")
        Observable<SearchResponse<Short>> searchByImdbId(@Query("imdb") String ids);
    }
}

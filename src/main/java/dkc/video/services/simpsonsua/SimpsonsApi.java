/*
 * Loads videos, episodes and season translation lists from the simpsonsua site through Retrofit.
 * Relative page URLs are resolved against the static baseUrl, which initBaseUrl may replace from
 * settings and which SimpsonsClient reads when building Retrofit, so it should be set before any
 * request. Player pages go through PlayerInfoMapper or EpisodeSourceMapper to embed streams, which
 * TortugaApi.resolveStreams then expands. Season listings fetch the seasons page, then each
 * season's episode page, and collect every episode into two translation entries. An empty or
 * unbuildable URL gives an empty Observable rather than an error.
 */
package dkc.video.services.simpsonsua;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppSettings;

import dkc.video.services.VideoUtils;
import dkc.video.services.embed.EmbedResult;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.tortuga.TortugaApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import retrofit2.http.GET;
import retrofit2.http.Url;

public class SimpsonsApi {

    /**
     * Holds the scheme and host with no path; it is static and shared with SimpsonsClient, so
     * changing it affects every instance.
     */
    static String baseUrl = "https://simpsonsua.tv";
    private final SimpsonsClient client;

    public interface Api {
        @GET
        Observable<PlayerInfo> playerInfo(@Url HttpUrl url);

        @GET
        Observable<Seasons> seasons(@Url HttpUrl url);

        @GET
        Observable<Episodes> episodes(@Url HttpUrl url);
    }

    public SimpsonsApi(Context context) {
        client = new SimpsonsClient(context);
    }

    private Observable<EmbedResult> loadPlayerInfo(String url) {
        if (TextUtils.isEmpty(url)) return Observable.empty();
        HttpUrl uri = VideoUtils.buildHttpUrl(url, baseUrl);
        if (uri == null) return Observable.empty();
        // getRetrofit is called for each request, so the Retrofit instance is built with whatever
        // baseUrl holds at that moment.
        return client.getRetrofit().create(Api.class)
                .playerInfo(uri)
                .flatMap(new PlayerInfoMapper());
    }

    /**
     * A season below zero keeps every season; otherwise only items whose number equals it are
     * kept.
     */
    private Observable<SeasonInfo> loadSeasons(String seasonsUrl, final int season) {
        if (TextUtils.isEmpty(seasonsUrl)) return Observable.empty();
        HttpUrl uri = VideoUtils.buildHttpUrl(seasonsUrl, baseUrl);
        if (uri == null) return Observable.empty();
        return client.getRetrofit().create(Api.class)
                .seasons(uri)
                .flatMap(new Function<Seasons, ObservableSource<SeasonInfo>>() {
                    @Override
                    public ObservableSource<SeasonInfo> apply(Seasons seasons) throws Exception {
                        return Observable.fromIterable(seasons.getItems());
                    }
                })
                .filter(new Predicate<SeasonInfo>() {
                    @Override
                    public boolean test(SeasonInfo info) throws Exception {
                        return season < 0 || info.getSeason() == season;
                    }
                });
    }

    private Observable<SimpsonsEpisodeInfo> loadEpisodes(SeasonInfo season) {
        // A season without a URL adds no episodes instead of failing the whole listing.
        if (TextUtils.isEmpty(season.getUrl())) return Observable.empty();
        HttpUrl uri = VideoUtils.buildHttpUrl(season.getUrl(), baseUrl);
        if (uri == null) return Observable.empty();
        return client.getRetrofit().create(Api.class)
                .episodes(uri)
                .flatMap(new Function<Episodes, ObservableSource<SimpsonsEpisodeInfo>>() {
                    @Override
                    public ObservableSource<SimpsonsEpisodeInfo> apply(Episodes episodes) throws Exception {
                        return Observable.fromIterable(episodes.getItems());
                    }
                });
    }

    /**
     * Keeps only the scheme and host of the configured URL, dropping any port and path. A null
     * context or a missing setting leaves the current value.
     */
    public static void initBaseUrl(Context context) {
        if (context == null) return;
        HttpUrl url = AppSettings.getSourceUrl(context, "simpsonsua");
        if (url != null) {
            baseUrl = String.format("%s://%s", url.scheme(), url.host());
        }
    }

    /**
     * Each embed stream becomes a Video with source id 25, language id 1, the stream's quality as
     * info source id and an id of "25_" plus the stream URL; TortugaApi then expands it into
     * playable videos.
     */
    public Observable<Video> getVideo(String page) {
        return loadPlayerInfo(page)
                .flatMap(new Function<EmbedResult, Observable<Video>>() {
                    @Override
                    public Observable<Video> apply(EmbedResult stream) {
                        Video v = new Video();
                        if (stream != null) {
                            v.setInfoSourceId(stream.getQuality());
                            v.setSourceId(25);
                            v.setTitle(stream.getTitle());
                            v.setId(String.format("%d_%s", v.getSourceId(), stream.getUrl()));
                            v.setLanguageId(1);
                        }
                        return TortugaApi.resolveStreams(v, stream);
                    }
                });
    }

    /**
     * Fetches the episode's frame page and keeps only embed streams for translationId, where 61
     * also admits 65. It builds one Episode per stream with the same id scheme as getVideo.
     */
    public Observable<Episode> getEpisode(final SimpsonsEpisodeInfo info, final int translationId) {
        if (TextUtils.isEmpty(info.getFrameUrl())) return Observable.empty();
        HttpUrl uri = VideoUtils.buildHttpUrl(info.getFrameUrl(), baseUrl);
        if (uri == null) return Observable.empty();
        return client.getRetrofit().create(Api.class)
                .playerInfo(uri)
                .flatMap(new EpisodeSourceMapper(translationId))
                .flatMap(new Function<EmbedResult, ObservableSource<Episode>>() {
                    @Override
                    public ObservableSource<Episode> apply(EmbedResult source) throws Exception {
                        Episode episode = new Episode();
                        episode.setSeason(info.getSeason());
                        episode.setEpisode(info.getEpisode());
                        episode.setSourceId(25);
                        episode.setInfoSourceId(source.getQuality());
                        episode.setId(String.format("%d_%s", episode.getSourceId(), source.getUrl()));
                        episode.setLanguageId(1);
                        episode.setTitle(source.getTitle());
                        return TortugaApi.resolveStreams(episode, source)
                                .flatMap(new Function<Video, ObservableSource<Episode>>() {
                                    @Override
                                    public ObservableSource<Episode> apply(Video v) throws Exception {
                                        // resolveStreams is typed to emit Video, so only the
                                        // Episode instances it emits are passed on and any other
                                        // Video is dropped.
                                        if (v instanceof Episode) {
                                            return Observable.just((Episode) v);
                                        }
                                        return Observable.empty();
                                    }
                                });
                    }
                });
    }

    /**
     * toList gathers the episodes of all matched seasons before translations are built, so nothing
     * is emitted until every episode page has loaded, and an error on any page fails the whole
     * stream.
     */
    public Observable<SeasonTranslation> getSeasonTranslation(String seasonsUrl, final int season) {
        return loadSeasons(seasonsUrl, season)
                .flatMap(new Function<SeasonInfo, ObservableSource<SimpsonsEpisodeInfo>>() {
                    @Override
                    public ObservableSource<SimpsonsEpisodeInfo> apply(SeasonInfo seasonInfo) throws Exception {
                        return loadEpisodes(seasonInfo);
                    }
                })
                .toList()
                .flatMapObservable(new Function<List<SimpsonsEpisodeInfo>, ObservableSource<? extends SeasonTranslation>>() {
                    @Override
                    public ObservableSource<? extends SeasonTranslation> apply(List<SimpsonsEpisodeInfo> episodes) throws Exception {
                        List<SeasonTranslation> translations = new ArrayList<>();
                        // With no episodes the stream is empty; otherwise two entries differ only
                        // in source info id, 62 and 61, and in their ids, e.g. seasons URL s gives
                        // "s_62" and "s_61", and both hold the same episode objects.
                        if (episodes.size() > 0) {
                            final SeasonTranslation ua = new SeasonTranslation();
                            ua.setLanguageId(1);
                            // This stores the requested value, so a negative season that loaded
                            // every season is kept as it is.
                            ua.setSeason(season);
                            ua.setSourceId(25);
                            ua.setTotalEpisodes(episodes.size());
                            ua.setTitle("Українською");
                            ua.setSourceInfoId(62);
                            ua.setId(String.format("%s_%d", seasonsUrl, 62));
                            translations.add(ua);

                            SeasonTranslation ua2 = new SeasonTranslation();
                            ua2.setLanguageId(1);
                            ua2.setSeason(season);
                            ua2.setSourceId(25);
                            ua2.setTotalEpisodes(episodes.size());
                            ua2.setTitle("Українською");
                            ua2.setSourceInfoId(61);
                            ua2.setId(String.format("%s_%d", seasonsUrl, 61));
                            translations.add(ua2);

                            for (SimpsonsEpisodeInfo info: episodes) {
                                ua2.getEpisodes().add(info);
                                ua.getEpisodes().add(info);
                            }
                        }
                        return Observable.fromIterable(translations);
                    }
                });
    }
}

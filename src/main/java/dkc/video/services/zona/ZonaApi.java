package dkc.video.services.zona;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppSettings;
import app.video.network.UserAgent;
import dkc.video.services.VideoUtils;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.m3u8.HLSVideoStream;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Client for source 4: film search, film and season records, and stream links. The host comes from
 * the "zona" source setting (init).
 */
public class ZonaApi {
    public static String DOMAIN = "zona.mobi";

    public static void init(Context context) {
        if (context == null) return;
        DOMAIN = AppSettings.getSourceUrlOrDefault(context, "zona", DOMAIN);
    }

    public static String userAgent() {
        return UserAgent.DEFAULT.getValue();
    }

    private static Api api() {
        return new ZonaClient().createRetrofit("https://" + DOMAIN + "/", 2).create(Api.class);
    }

    /**
     * Searches by name, or by the film's original and then local name when name is empty. A hit
     * must be of the asked kind (callers pass true for series) and, when the film's year is known,
     * of that year.
     */
    public static Observable<SearchResponse.FoundZonaFilm> findFilm(final Film film, String name, final boolean serial) {
        String query = name;
        if (TextUtils.isEmpty(query) && film != null)
            query = !TextUtils.isEmpty(film.getOriginalName()) ? film.getOriginalName() : film.getName();
        if (TextUtils.isEmpty(query)) return Observable.empty();
        return api().search(query)
                .flatMap(new Function<SearchResponse, ObservableSource<SearchResponse.FoundZonaFilm>>() {
                    @Override
                    public ObservableSource<SearchResponse.FoundZonaFilm> apply(SearchResponse response) {
                        if (response == null || response.items == null) return Observable.empty();
                        return Observable.fromIterable(response.items);
                    }
                })
                .filter(new Predicate<SearchResponse.FoundZonaFilm>() {
                    @Override
                    public boolean test(SearchResponse.FoundZonaFilm item) {
                        if (item.serial != serial) return false;
                        return film == null || film.getFirstYear() <= 0 || item.year == film.getFirstYear();
                    }
                })
                .take(1);
    }

    public Observable<AndZonaFilm> getFilm(String nameId, boolean serial) {
        if (TextUtils.isEmpty(nameId)) return Observable.empty();
        return api().film(serial ? "tvseries" : "movies", nameId);
    }

    public Observable<ZonaApiEpisodes> getEpisodes(String nameId, int season) {
        if (TextUtils.isEmpty(nameId)) return Observable.empty();
        return api().episodes(nameId, season);
    }

    /**
     * The first download link key listed for a Kinopoisk id.
     */
    public Observable<String> getDownloadLink(String kpId) {
        if (!KPUrlUtils.isValidFilmId(kpId)) return Observable.empty();
        return api().videoSources(kpId)
                .flatMap(new Function<List<ZonaVideoSource>, ObservableSource<ZonaVideoSource>>() {
                    @Override
                    public ObservableSource<ZonaVideoSource> apply(List<ZonaVideoSource> sources) {
                        if (sources == null) return Observable.empty();
                        return Observable.fromIterable(sources);
                    }
                })
                .map(new Function<ZonaVideoSource, String>() {
                    @Override
                    public String apply(ZonaVideoSource source) {
                        return source.getDownload_link_key() != null ? source.getDownload_link_key() : "";
                    }
                })
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String key) {
                        return !TextUtils.isEmpty(key);
                    }
                })
                .take(1);
    }

    /**
     * The server's clock in seconds, read from the Date header of its answer; the device clock when
     * the answer has none.
     */
    public Observable<Long> getServerTime() {
        return api().time()
                .map(new Function<Response<Void>, Long>() {
                    @Override
                    public Long apply(Response<Void> response) {
                        Date date = response.headers().getDate("Date");
                        long time = date != null ? date.getTime() : System.currentTimeMillis();
                        return time / 1000;
                    }
                });
    }

    /**
     * The streams of a link key; an m3u8 link is an auto HLS stream.
     */
    public Observable<List<VideoStream>> getStreams(String id, long serverTime) {
        if (TextUtils.isEmpty(id)) return Observable.empty();
        return api().video(id, serverTime)
                .map(new Function<Link, List<VideoStream>>() {
                    @Override
                    public List<VideoStream> apply(Link link) {
                        List<VideoStream> streams = new ArrayList<>();
                        if (link != null && !TextUtils.isEmpty(link.url)) {
                            if (link.url.contains(".m3u8")) {
                                streams.add(HLSVideoStream.newAutoStream(link.url));
                            } else {
                                VideoStream stream = new VideoStream(link.url);
                                stream.setQuality(VideoUtils.getQualityFromUrl(link.url));
                                streams.add(stream);
                            }
                        }
                        return streams;
                    }
                });
    }

    public Observable<Video> getVideo(final Film film, final String key) {
        return getServerTime()
                .flatMap(new Function<Long, ObservableSource<List<VideoStream>>>() {
                    @Override
                    public ObservableSource<List<VideoStream>> apply(Long serverTime) {
                        return getStreams(key, serverTime);
                    }
                })
                .filter(new Predicate<List<VideoStream>>() {
                    @Override
                    public boolean test(List<VideoStream> streams) {
                        return streams.size() > 0;
                    }
                })
                .map(new Function<List<VideoStream>, Video>() {
                    @Override
                    public Video apply(List<VideoStream> streams) {
                        Video video = new Video();
                        video.setId(key);
                        video.setSourceId(4);
                        video.setLanguageId(2);
                        video.setTitle(film != null ? film.getName() : "");
                        video.getStreams().addAll(streams);
                        return video;
                    }
                });
    }

    static class Link {
        String url;
    }

    private interface Api {
        @GET("api/v1/search")
        Observable<SearchResponse> search(@Query("q") String query);

        @GET("api/v1/{kind}/{name_id}")
        Observable<AndZonaFilm> film(@Path("kind") String kind, @Path("name_id") String nameId);

        @GET("api/v1/tvseries/{name_id}/season/{season}")
        Observable<ZonaApiEpisodes> episodes(@Path("name_id") String nameId, @Path("season") int season);

        @GET("api/v1/video-sources")
        Observable<List<ZonaVideoSource>> videoSources(@Query("kinopoisk_id") String kpId);

        @HEAD("/")
        Observable<Response<Void>> time();

        @GET("api/v1/video/{id}")
        Observable<Link> video(@Path("id") String id, @Query("t") long serverTime);
    }
}

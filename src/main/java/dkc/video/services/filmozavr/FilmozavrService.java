/*
 * Looks up movie and series videos by Kinopoisk id through two PHP endpoints on a configurable
 * host, using Retrofit and RxJava. Stream lists come from PlayerJSUtils parsing each entry's file
 * string. For series, getTvSeasons passes the Show to ShowToSeasons, which emits each translation
 * that has seasons. TranslationToSeasons then calls buildSeasonTranslations, which keeps only the
 * requested season. The host is static and shared, and getBaseUrl reads it on each call, so
 * initHost must run before requests are built for a configured host to apply.
 */
package dkc.video.services.filmozavr;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppSettings;
import app.video.network.SafeHttpClient;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.filmozavr.model.EpisodeVid;
import dkc.video.services.filmozavr.model.Movie;
import dkc.video.services.filmozavr.model.Show;
import dkc.video.services.filmozavr.model.Vid;
import dkc.video.services.playerjs.PlayerJSUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public class FilmozavrService {
    public static String host = "filmozavr.com";
    private final SafeHttpClient client;

    public FilmozavrService() {
        client = new SafeHttpClient();
    }

    public static String getBaseUrl() {
        return "https://" + host + "/";
    }

    public static void initHost(Context context) {
        if (context == null) return;
        // The current host is the default, and the result is lower-cased. A null context leaves
        // the host unchanged.
        host = AppSettings.getSourceUrlOrDefault(context, "filmozavr", host).toLowerCase();
    }

    public interface Api {
        @GET("videobox.php")
        Observable<Movie> movieVideo(@Query("kp_id") String kpId);

        @GET("serialbox.php")
        Observable<Show> tvVideo(@Query("kp_id") String kpId);
    }

    /**
     * An empty file string leaves the existing streams in place. Otherwise the parsed streams
     * replace whatever was there.
     */
    private void attachStreams(Video video, String s) {
        if (video == null || TextUtils.isEmpty(s)) return;
        List<VideoStream> streams = PlayerJSUtils.parseStreams(s);
        video.getStreams().clear();
        if (streams.size() > 0) {
            video.getStreams().addAll(streams);
        }
    }

    public Observable<Video> getMovie(String kpId) {
        return client.createRetrofit(getBaseUrl(), 2)
                .create(Api.class)
                .movieVideo(kpId)
                .filter(new Predicate<Movie>() {
                    @Override
                    public boolean test(Movie movie) throws Exception {
                        return movie != null && movie.video != null;
                    }
                })
                .flatMap(new Function<Movie, Observable<Video>>() {
                    @Override
                    public Observable<Video> apply(Movie movie) throws Exception {
                        // One Video is made per entry, all sharing movie.video_id as their id. An
                        // empty entry title falls back to the movie name.
                        List<Video> videos = new ArrayList<>();
                        if (movie.video != null) {
                            for (Vid v : movie.video) {
                                Video video = new Video();
                                video.setSourceId(44);
                                video.setId(Integer.toString(movie.video_id));
                                if (!TextUtils.isEmpty(v.title))
                                    video.setTitle(v.title);
                                else
                                    video.setTitle(movie.name);
                                attachStreams(video, v.file);
                                videos.add(video);
                            }
                        }
                        return Observable.fromIterable(videos);
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    public Observable<SeasonTranslation> getTvSeasons(final String kpId, final int season) {
        return client.createRetrofit(getBaseUrl(), 2)
                .create(Api.class)
                .tvVideo(kpId)
                .filter(new Predicate<Show>() {
                    @Override
                    public boolean test(Show show) throws Exception {
                        // Shows with no translations are dropped before any conversion.
                        return show != null && show.video != null && show.video.size() > 0;
                    }
                })
                .flatMap(new ShowToSeasons(this, kpId, season))
                .filter(new Predicate<SeasonTranslation>() {
                    @Override
                    public boolean test(SeasonTranslation st) throws Exception {
                        // Seasons whose episodes all lacked streams end up empty here and are not
                        // emitted.
                        return st.getEpisodes().size() > 0;
                    }
                });
    }

    public Observable<SeasonTranslation> buildSeasonTranslations(final Show.ShowTranslation v, final Show show, final String kpId, final int season) {
        return Observable.fromIterable(v.seasons)
                .filter(new Predicate<Show.ShowSeason>() {
                    @Override
                    public boolean test(Show.ShowSeason s) throws Exception {
                        // Only the season matching the requested number, and having episodes,
                        // passes on.
                        return (s.season == season) && (s.episodes != null) && (s.episodes.size() > 0);
                    }
                })
                .flatMap(new Function<Show.ShowSeason, Observable<SeasonTranslation>>() {
                    @Override
                    public Observable<SeasonTranslation> apply(Show.ShowSeason showSeason) throws Exception {
                        SeasonTranslation st = new SeasonTranslation();
                        st.setSourceId(44);
                        st.setSeason(showSeason.season);
                        st.setShowId(kpId);
                        st.setTitle(v.title);
                        if (TextUtils.isEmpty(st.getTitle()))
                            st.setTitle(show.name);
                        // Example: kpId "123" and title "Dub" give the id "123_44_Dub". Episodes
                        // reference it as their translation id.
                        st.setId(String.format("%s_%d_%s", kpId, 44, st.getTitle()));
                        for (EpisodeVid e : showSeason.episodes) {
                            Episode episode = new Episode();
                            episode.setTranslationId(st.getId());
                            // The requested season number is used, and it equals showSeason.season
                            // because of the filter above.
                            episode.setSeason(season);
                            episode.setEpisode(e.episode);
                            episode.setSourceId(st.getSourceId());
                            attachStreams(episode, e.file);
                            // Episodes without streams are dropped, and the total counts only the
                            // kept ones.
                            if (episode.getStreams().size() > 0)
                                st.getEpisodes().add(episode);
                        }
                        st.setTotalEpisodes(st.getEpisodes().size());
                        return Observable.just(st);
                    }
                });
    }
}

package dkc.video.services.yts;

import android.text.TextUtils;

import app.video.network.SafeHttpClient;
import dkc.video.services.ServiceUtils;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.TorrentVideo;
import dkc.video.services.yts.model.Torrent;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Torrents of a film from the YTS movie API (source 38): searched by the film's IMDb id when it is
 * known, else by its name, keeping movies of the same year and title.
 */
public class YTSService {
    private static final String BASE_URL = "https://yts.mx/api/v2/";

    interface Api {
        @GET("list_movies.json")
        Observable<ListResponse> listMovies(@Query("query_term") String query, @Query("limit") int limit);
    }

    static class ListResponse {
        Data data;
    }

    static class Data {
        List<Movie> movies;
    }

    static class Movie {
        String title;
        String title_long;
        int year;
        String imdb_code;
        List<Torrent> torrents;
    }

    public Observable<List<TorrentVideo>> getTorrents(final Film film) {
        if (film == null) return Observable.empty();
        String imdb = film instanceof FilmWithRefs && ((FilmWithRefs) film).getRefs() != null
                ? ((FilmWithRefs) film).getRefs().imdb : null;
        final boolean byImdb = !TextUtils.isEmpty(imdb);
        String query = byImdb ? imdb : ServiceUtils.normalizeName(
                !TextUtils.isEmpty(film.getOriginalName()) ? film.getOriginalName() : film.getName());
        if (TextUtils.isEmpty(query)) return Observable.empty();
        return new SafeHttpClient().createRetrofit(BASE_URL, 2).create(Api.class)
                .listMovies(query, 20)
                .map(new Function<ListResponse, List<TorrentVideo>>() {
                    @Override
                    public List<TorrentVideo> apply(ListResponse response) {
                        List<TorrentVideo> result = new ArrayList<>();
                        if (response.data == null || response.data.movies == null) return result;
                        for (Movie movie : response.data.movies) {
                            if (!byImdb && (movie.year != film.getFirstYear()
                                    || !ServiceUtils.namesMatch(movie.title, null, film.getFullName())))
                                continue;
                            if (movie.torrents == null) continue;
                            for (Torrent t : movie.torrents) {
                                String magnet = t.getMagnet(movie.title_long != null ? movie.title_long : movie.title);
                                if (TextUtils.isEmpty(magnet)) continue;
                                TorrentVideo video = new TorrentVideo();
                                video.setSourceId(38);
                                video.setId(t.hash);
                                video.setLanguageId(3);
                                video.setTitle(movie.title_long);
                                video.setSubtitle(t.quality);
                                video.setMagnet(magnet);
                                video.setTorrentUrl(t.url);
                                video.setFileSize(t.size_bytes);
                                video.setSeeders(t.seeds);
                                video.setLeachers(t.peers);
                                result.add(video);
                            }
                        }
                        return result;
                    }
                });
    }
}

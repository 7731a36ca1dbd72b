/*
 * Searches a torrent index for a film or a free-text query and returns the matching magnet
 * torrents as one list. searchByFilm builds a query from the film's names and year and passes it
 * to searchTorrents. searchTorrents streams items from fetchItems, keeps those with a usable
 * magnet hash, maps them to TorrentVideo and can drop music and program categories before
 * collecting them. fetchItems builds a Retrofit client against the static baseUrl, which
 * initBaseUrl may replace from settings.
 */
package dkc.video.services.tparserm;

import android.content.Context;
import android.text.TextUtils;

import dkc.video.services.ServiceUtils;
import app.settings.AppSettings;
import app.video.network.SafeHttpClient;
import dkc.video.services.ServiceUtils;
import dkc.video.services.common.torrents.Torrent2;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.TorrentVideo;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;

import okhttp3.HttpUrl;

public class TparserMApi {

    /**
     * Static and shared by all instances. initBaseUrl replaces it with the full configured URL,
     * path included, and Retrofit rejects a base URL whose path lacks a trailing slash.
     */
    private static String baseUrl = "https://tparser.me/";

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void initBaseUrl(Context context) {
        if (context == null) return;
        HttpUrl url = AppSettings.getSourceUrl(context, "tparserm");
        if (url != null) baseUrl = url.toString();
    }

    public interface Api {
        @retrofit2.http.GET("a?l=200&gs=")
        Observable<TParserMeResults> getTorrents(@retrofit2.http.Query("q") String query, @retrofit2.http.Query("l") int limit);
    }

    private Observable<TPItem> fetchItems(String query) {
        Api api = new SafeHttpClient().createRetrofit(getBaseUrl(), 2).create(Api.class);
        final String q = ServiceUtils.normalizeQuery(query);
        // On an error the same query is retried with limits 100 and then 50, and each fallback
        // request is sent only if the one before it fails. A final failure becomes an empty
        // stream, so network failures end as an empty result rather than an error.
        return api.getTorrents(q, 200).onErrorResumeNext(api.getTorrents(q, 100))
                .onErrorResumeNext(api.getTorrents(q, 50)).onErrorResumeNext(Observable.empty())
                .flatMap(new Function<TParserMeResults, Observable<TPItem>>() {
                    @Override
                    public Observable<TPItem> apply(TParserMeResults movies) {
                        // A null body or null item list yields Observable.empty() rather than an
                        // error.
                        if (movies != null && movies.items != null) return Observable.fromIterable(movies.items);
                        return Observable.empty();
                    }
                });
    }

    /**
     * The query is "<original> <name>" with the year appended only for films, e.g. "Heat
     * Схватка 1995". With no original name there is no leading space.
     */
    public Observable<List<TorrentVideo>> searchByFilm(Film film, boolean isSeries) {
        String query = ServiceUtils.cleanName(film.getOriginalName());
        if (!TextUtils.isEmpty(query)) query += " ";
        query += ServiceUtils.cleanName(film.getName());
        if (!isSeries && film.getFirstYear() > 0)
            query += " " + Integer.toString(film.getFirstYear());
        return searchTorrents(query, true);
    }

    /**
     * Every item that passes the filters is collected by toList into one list, emitted once and
     * empty when nothing passes.
     */
    public Observable<List<TorrentVideo>> searchTorrents(final String query, final boolean filterSubtitles) {
        return fetchItems(query).filter(new Predicate<TPItem>() {
            @Override
            public boolean test(TPItem item) {
                // Items with no magnet link, or whose magnet yields no hash, are dropped before
                // mapping.
                if (item == null || TextUtils.isEmpty(item.t_magnet_url)) return false;
                String hash = Torrent2.extractHash(item.t_magnet_url);
                return !TextUtils.isEmpty(hash);
            }
        }).map(new Function<TPItem, TorrentVideo>() {
            @Override
            public TorrentVideo apply(TPItem item) {
                TorrentVideo torrent = new TorrentVideo();
                torrent.setId(item.getTorrentId());
                torrent.setFileSize(item.t_size);
                torrent.setSeeders(item.t_seed);
                torrent.setLeachers(item.t_leech);
                torrent.setInfoUrl(item.url);
                torrent.setSourceId(item.getSourceId());
                torrent.setMagnet(item.t_magnet_url);
                torrent.setTitle(ServiceUtils.normalizeTitle(item.title));
                // Categories become a comma-separated subtitle, e.g. ["Movies", "HD"] gives
                // "Movies, HD"; the next filter inspects that text.
                List<String> categories = item.category;
                if (categories != null) {
                    torrent.setSubtitle(TextUtils.join(", ", categories));
                }
                return torrent;
            }
        }).filter(new Predicate<TorrentVideo>() {
            @Override
            public boolean test(TorrentVideo torrent) throws Exception {
                if (TextUtils.isEmpty(torrent.getMagnet())) return false;
                // With filterSubtitles set, any torrent whose category text contains the Russian
                // word for music or for programs is removed. A torrent with no categories always
                // passes.
                if (filterSubtitles && !TextUtils.isEmpty(torrent.getSubtitle())) {
                    if (torrent.getSubtitle().toLowerCase().contains("музыка")) return false;
                    if (torrent.getSubtitle().toLowerCase().contains("программы")) return false;
                }
                return true;
            }
        }).toList().toObservable();
    }

}

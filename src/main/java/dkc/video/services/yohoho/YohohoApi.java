/*
 * Client for a service that offers torrent search and per-film player URLs. Both requests build a
 * fresh Retrofit client from getBaseUrl(), so initHost must run first for a configured host to
 * take effect. Both send the same fixed Referer, User-Agent and content-type headers. Torrent
 * search parses an HTML table, drops rows without a magnet, maps each row to TorrentVideo and
 * collects the results into one list. URL lookup decodes JSON into Urls, from which getTrailerUrl
 * takes the trailer iframe; errors from either request end as empty results.
 */
package dkc.video.services.yohoho;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppSettings;
import app.video.network.SafeHttpClient;
import app.video.network.UserAgent;
import dkc.video.parse.DateUtils;
import dkc.video.services.ServiceUtils;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.TorrentVideo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class YohohoApi {
    /**
     * Static, so it is shared by all instances; initHost replaces it.
     */
    private static String host = "ahoy.yohoho.online";
    private static String defaultHost = "ahoy.yohoho.online";

    // Only the built-in host is reached over HTTPS
    public static String getBaseUrl() {
        String url;
        // The comparison ignores case, so a configured host that differs from the default only in
        // letter case still gets HTTPS.
        if (host.equalsIgnoreCase(defaultHost)) {
            url = "https://" + host;
        } else {
            url = "http://" + host;
        }
        return url;
    }

    /**
     * A null context keeps the current host. Otherwise the stored setting for the "yohoho" source
     * replaces it, falling back to the current host.
     */
    public static void initHost(Context context) {
        if (context == null) return;
        host = AppSettings.getSourceUrlOrDefault(context, "yohoho", host);
    }

    public interface Api {
        @POST("4h0y")
        Observable<YohohoTorrents> getTorrents(@Query("title") String title, @HeaderMap Map<String, String> headers);

        @FormUrlEncoded
        @POST
        Observable<Urls>
        getUrls(
                @Url String url,
                @Field("kinopoisk") String filmId,
                @Field("player") String sources,
                @Field("trailer") String trailer,
                @Field("separator") String separator,
                @HeaderMap Map<String, String> headers);

    }

    /**
     * Errors become an empty stream before flatMap, so a failed search emits no items instead of
     * an error.
     */
    private Observable<YohohoTorrent> fetchTorrents(String query) {

        Retrofit retrofit = new SafeHttpClient()
                .buildRetrofit(getBaseUrl(),
                        new YohohoTorrentsConverterFactory(), 2);

        Api api = retrofit.create(Api.class);
        final Map<String, String> headers = new HashMap<>();
        headers.put("Referer", "https://4h0y.bitbucket.io/webmaster.html");
        headers.put("User-Agent", UserAgent.DEFAULT.getValue());
        headers.put("content-type", "application/x-www-form-urlencoded");

        return api.getTorrents(query, headers)
                .onErrorResumeNext(Observable.empty())
                .flatMap(new Function<YohohoTorrents, Observable<YohohoTorrent>>() {
                    @Override
                    public Observable<YohohoTorrent> apply(YohohoTorrents results) {
                        if (results == null) return Observable.empty();
                        return Observable.fromIterable(results.getItems());
                    }
                });
    }

    public Observable<List<TorrentVideo>> searchTorrentsForFilm(Film film) {
        // Uses the cleaned original name, or the cleaned local name when the first is empty.
        String query = ServiceUtils.cleanTitle(film.getOriginalName());
        if (TextUtils.isEmpty(query))
            query = ServiceUtils.cleanTitle(film.getName());
        return searchTorrents(query);
    }

    public Observable<String> getTrailerUrl(String filmId) {
        return fetchUrls(filmId)
                .flatMap(new Function<Urls, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Urls urls) throws Exception {
                        // Emits nothing when the response, its trailer entry or the iframe is
                        // missing.
                        if (urls == null || urls.trailer == null || urls.trailer.iframe == null)
                            return Observable.empty();
                        return Observable.just(urls.trailer.iframe);
                    }
                });
    }

    public Observable<List<TorrentVideo>> searchTorrents(String query) {
        // toList emits exactly one list, which is empty when the search failed or no row had a
        // magnet.
        return fetchTorrents(query)
                .filter(new Predicate<YohohoTorrent>() {
                    @Override
                    public boolean test(YohohoTorrent r) {
                        return r != null && !TextUtils.isEmpty(r.getMagnet());
                    }
                })
                .map(new Function<YohohoTorrent, TorrentVideo>() {
                    @Override
                    public TorrentVideo apply(YohohoTorrent r) {
                        TorrentVideo rel = new TorrentVideo();
                        // Joins date, size and title with underscores; for example, date "d", size
                        // "1 GB" and title "T" give "d_1 GB_T".
                        rel.setId(String.format("%s_%s_%s", r.getDate(), r.getSize(), r.getTitle()));
                        rel.setSize(r.getSize());
                        // Skips date parsing for an empty date, so the updated time is then left
                        // unset.
                        if (!TextUtils.isEmpty(r.getDate())) {
                            rel.setUpdated(DateUtils.parseDateDefault(r.getDate()));
                        }
                        // Sizes above a terabyte are treated as unknown
                        if (rel.getFileSize() > 1000000000000L)
                            rel.setFileSize(0L);
                        rel.setSourceId(34);

                        rel.setMagnet(r.getMagnet());
                        rel.setTitle(r.getTitle());
                        rel.setSubtitle(r.getSubtitle());
                        return rel;
                    }
                })
                .toList()
                .toObservable();
    }

    public Observable<Urls> fetchUrls(String filmId) {
        Retrofit retrofit = new SafeHttpClient()
                .buildRetrofit(getBaseUrl(),
                        retrofit2.converter.gson.GsonConverterFactory.create(), 2);
        Api api = retrofit.create(Api.class);

        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", "https://4h0y.bitbucket.io/webmaster.html");
        headers.put("User-Agent", UserAgent.DEFAULT.getValue());
        headers.put("content-type", "application/x-www-form-urlencoded");

        // The base URL is passed as the @Url, so the form is posted to the site root. The player
        // field lists the wanted sources joined by the separator "," and asks for a trailer.
        return api.getUrls(getBaseUrl(), filmId,
                        "collaps,bazon,ustore,alloha,hdvb,videocdn,kodik,pleer,iframe,videospider,en,lookbase,ashdi,trailer,torrent",
                        "youtube", ",", headers)
                .onErrorResumeNext(Observable.empty());
    }
}

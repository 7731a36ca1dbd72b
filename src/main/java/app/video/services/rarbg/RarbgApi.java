/*
 * Searches a torrent JSON API by free text or by IMDb, TVDB or TMDB id and maps each result to a
 * TorrentVideo. Every public search builds a Retrofit call, and searchVideos first gets a token
 * through fetchToken, then subscribes to that call. The token lives in the static field token,
 * which RarbgTokenInterceptor shares and appends to each outgoing request when it is sent, so a
 * resubscribed call picks up a freshly fetched token. A response whose error_code is above zero
 * becomes a TokenError, which clears the token, fetches a new one and resubscribes the call.
 */
package app.video.services.rarbg;

import android.text.TextUtils;

import app.video.network.SafeHttpClient;
import dkc.video.parse.DateUtils;
import dkc.video.services.rarbg.model.RarbgTorrent;
import dkc.video.services.rarbg.model.SearchResults;
import dkc.video.services.rarbg.model.TokenResp;

import dkc.video.services.entities.TorrentVideo;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;

import org.reactivestreams.Publisher;
import java.util.concurrent.TimeUnit;

import retrofit2.http.GET;
import retrofit2.http.Query;

public class RarbgApi {
    /**
     * RarbgTokenInterceptor compares each request's host with this value, so only calls to this
     * host get the token.
     */
    static String host = "torrentapi.org";
    private static String baseUrl = "http://" + host + "/";
    /**
     * Static and shared by all instances and by the interceptor; an empty string means no token is
     * cached, and the next fetchToken then asks the server.
     */
    static String token = "";
    private final SafeHttpClient apiClient;

    /**
     * Every Retrofit instance this class creates is built from apiClient, so the token interceptor
     * runs on all of its calls.
     */
    public RarbgApi() {
        apiClient = new SafeHttpClient();
        apiClient.addInterceptor(new RarbgTokenInterceptor());
    }

    /**
     * Makes the next search fetch a new token from the server instead of reusing the cached one.
     */
    public static void clearToken() {
        token = "";
    }

    /**
     * Fixed parameters sit in the paths; the token is not declared here because the interceptor
     * adds it to each request.
     */
    public interface Api {
        @GET("pubapi_v2.php?get_token=get_token&format=json&app_id=YOUR_APP_ID")
        Single<TokenResp> getToken();

        @GET("pubapi_v2.php?mode=search&format=json_extended&app_id=YOUR_APP_ID&category=14;17;18;41;42;44;45;47;48;49;50;51;52&limit=100&&ranked=0")
        Single<SearchResults> search(@Query("search_string") String searchQuery, @Query("sort") String sortOrder);

        @GET("pubapi_v2.php?mode=search&format=json_extended&app_id=YOUR_APP_ID&limit=100&&ranked=0&sort=last")
        Single<SearchResults> searchByImdb(@Query("search_imdb") String imdbId, @Query("sort") String sortOrder);

        @GET("pubapi_v2.php?mode=search&format=json_extended&app_id=YOUR_APP_ID&limit=100&&ranked=0&sort=last")
        Single<SearchResults> searchByTVDb(@Query("search_tvdb") String tvdbId, @Query("sort") String sortOrder);

        @GET("pubapi_v2.php?mode=search&format=json_extended&app_id=YOUR_APP_ID&limit=100&&ranked=0&sort=last")
        Single<SearchResults> searchByTMDB(@Query("search_themoviedb") String tmdbId, @Query("sort") String sortOrder);
    }

    /**
     * Matches by lowercase prefix: "Seeders" gives "seeders", "LEECH" gives "leechers", and null,
     * empty or any other value gives "last".
     */
    private String toSortOrder(String sort) {
        if (!TextUtils.isEmpty(sort)) {
            if (sort.toLowerCase().startsWith("seed")) return "seeders";
            if (sort.toLowerCase().startsWith("leech")) return "leechers";
        }
        return "last";
    }

    /**
     * Returns the cached token with no network call when one exists; otherwise it requests a new
     * token and caches it.
     */
    private Single<String> fetchToken() {
        if (!TextUtils.isEmpty(token)) {
            return Single.just(token);
        }
        return apiClient.createRetrofit(baseUrl, 2)
                .create(Api.class)
                .getToken()
                .map(new Function<TokenResp, String>() {
                    @Override
                    public String apply(TokenResp tokenResp) throws Exception {
                        // An empty token in the response leaves the cache unchanged, so the result
                        // is then the previous value, which may itself be empty.
                        if (!TextUtils.isEmpty(tokenResp.token)) {
                            token = tokenResp.token;
                        }
                        return token;
                    }
                });
    }

    /**
     * A null torrent_results list yields an empty stream rather than an error.
     */
    private ObservableSource<TorrentVideo> toTorrentVideos(SearchResults resp) {
        final List<RarbgTorrent> items = resp.torrent_results;
        if (items != null) {
            return Observable.fromIterable(items)
                    .map(new Function<RarbgTorrent, TorrentVideo>() {
                        @Override
                        public TorrentVideo apply(RarbgTorrent model) throws Exception {
                            TorrentVideo video = new TorrentVideo();
                            video.setSourceId(37);
                            video.setMagnet(model.download);
                            video.setInfoUrl(model.info_page);
                            video.setTitle(model.title);
                            video.setSubtitle(model.category);
                            // getId falls back from the magnet hash to the info page id to a hash
                            // of date and title, so every video gets an id.
                            video.setId(model.getId());
                            video.setFileSize(model.size);
                            video.setSeeders(model.seeders);
                            video.setLeachers(model.leechers);
                            // A missing publication date leaves the updated field unset instead of
                            // passing an empty string to the date parser.
                            if (!TextUtils.isEmpty(model.pubdate)) {
                                video.setUpdated(DateUtils.parseDate(model.pubdate, DateUtils.getTimeFormat()));
                            }
                            return video;
                        }
                    });
        }
        return Observable.empty();
    }

    /**
     * The request Single is built by the caller but only subscribed here, after a token is
     * available, so the interceptor can attach it; the one-second delay sits between getting the
     * token and sending the search.
     */
    private Observable<TorrentVideo> searchVideos(final Single<SearchResults> request) {
        return fetchToken()
                .delay(1L, TimeUnit.SECONDS)
                .flatMapObservable(new Function<String, Observable<TorrentVideo>>() {
                    @Override
                    public Observable<TorrentVideo> apply(String token) throws Exception {
                        return request
                                .flatMap(new Function<SearchResults, SingleSource<SearchResults>>() {
                                    @Override
                                    public SingleSource<SearchResults> apply(SearchResults resp) throws Exception {
                                        // The server reports failures inside a normal response
                                        // through error_code, so any value above zero is raised as
                                        // TokenError for retryWhen to see.
                                        if (resp != null && resp.error_code > 0) {
                                            throw new TokenError(resp.error_code, resp.error);
                                        }
                                        return Single.just(resp);
                                    }
                                })
                                // On a token error, drop the token, fetch a new one and retry once
                                .retryWhen(new Function<Flowable<Throwable>, Publisher<?>>() {
                                    @Override
                                    public Publisher<?> apply(Flowable<Throwable> flowable) throws Exception {
                                        return flowable
                                                .filter(new Predicate<Throwable>() {
                                                    @Override
                                                    public boolean test(Throwable throwable) throws Exception {
                                                        // Only TokenError reaches the retry logic; any other
                                                        // failure is rethrown here, which ends the stream
                                                        // with that error, checked exceptions as they are
                                                        // and other throwables wrapped by
                                                        // Exceptions.propagate.
                                                        if (throwable instanceof TokenError) {
                                                            return true;
                                                        }
                                                        if (throwable instanceof Exception) {
                                                            throw (Exception) throwable;
                                                        }
                                                        throw Exceptions.propagate(throwable);
                                                    }
                                                })
                                                .take(1L)
                                                .delay(1L, TimeUnit.SECONDS)
                                                .flatMap(new Function<Throwable, Publisher<?>>() {
                                                    @Override
                                                    public Publisher<?> apply(Throwable throwable) throws Exception {
                                                        // Clearing the static token first makes fetchToken
                                                        // go to the server instead of returning the rejected
                                                        // value; the new token it emits resubscribes the
                                                        // request, and the interceptor puts that token on
                                                        // the repeated call.
                                                        RarbgApi.token = "";
                                                        return fetchToken().toFlowable();
                                                    }
                                                });
                                    }
                                })
                                .flatMapObservable(new Function<SearchResults, ObservableSource<TorrentVideo>>() {
                                    @Override
                                    public ObservableSource<TorrentVideo> apply(SearchResults resp) throws Exception {
                                        return toTorrentVideos(resp);
                                    }
                                });
                    }
                });
    }

    /**
     * Queries shorter than four characters return an empty stream without a network call, so "abc"
     * is dropped while "abcd" is sent.
     */
    public Observable<TorrentVideo> search(final String query, String sort) {
        if (TextUtils.isEmpty(query) || query.length() < 4) {
            return Observable.empty();
        }
        return searchVideos(apiClient
                .createRetrofit(baseUrl, 2)
                .create(Api.class)
                .search(query, toSortOrder(sort)));
    }

    /**
     * An empty id gives an empty stream; otherwise the id goes out as search_imdb with the mapped
     * sort order.
     */
    public Observable<TorrentVideo> searchByImdb(String imdb, String sort) {
        if (TextUtils.isEmpty(imdb)) {
            return Observable.empty();
        }
        return searchVideos(apiClient
                .createRetrofit(baseUrl, 2)
                .create(Api.class)
                .searchByImdb(imdb, toSortOrder(sort)));
    }

    /**
     * Same flow as searchByImdb, with the id sent as search_tvdb.
     */
    public Observable<TorrentVideo> searchByTVDb(String tvdb, String sort) {
        if (TextUtils.isEmpty(tvdb)) {
            return Observable.empty();
        }
        return searchVideos(apiClient
                .createRetrofit(baseUrl, 2)
                .create(Api.class)
                .searchByTVDb(tvdb, toSortOrder(sort)));
    }

    /**
     * Same flow as searchByImdb, with the id sent as search_themoviedb.
     */
    public Observable<TorrentVideo> searchByTmdb(String tmdb, String sort) {
        if (TextUtils.isEmpty(tmdb)) {
            return Observable.empty();
        }
        return searchVideos(apiClient
                .createRetrofit(baseUrl, 2)
                .create(Api.class)
                .searchByTMDB(tmdb, toSortOrder(sort)));
    }
}

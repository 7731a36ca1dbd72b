package app.video.services.rarbg;

import android.text.TextUtils;

import app.video.network.SafeHttpClient;
import dkc.video.parse.DateUtils;
import dkc.video.services.rarbg.model.RarbgTorrent;
import dkc.video.services.rarbg.model.SearchResults;
import dkc.video.services.rarbg.model.TokenResp;

import dkc.video.services.entities.TorrentVideo;

import io.reactivex.e;
import io.reactivex.k_2;
import io.reactivex.n_2;
import io.reactivex.r;
import io.reactivex.v;
import io.reactivex.y.g_2;
import io.reactivex.y.h_2;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.w.f;
import retrofit2.w.t;

/**
 * Client for the torrentapi.org search API. The token lives in a static field, so every RarbgApi
 * instance and RarbgTokenInterceptor share one token.
 */
public class RarbgApi {
    static String host = "torrentapi.org";
    private static String baseUrl = "http://" + host + "/";
    /**
     * Cached API token. Empty means there is none yet. The interceptor reads it, and it is reset
     * when a search is rejected.
     */
    static String token = "";
    private final SafeHttpClient apiClient;

    public RarbgApi() {
        apiClient = new SafeHttpClient();
        apiClient.addInterceptor(new RarbgTokenInterceptor());
    }

    /**
     * Makes the next search ask for a new token before it runs.
     */
    public static void clearToken() {
        token = "";
    }

    public interface Api {
        @f("pubapi_v2.php?get_token=get_token&format=json&app_id=YOUR_APP_ID")
        r<TokenResp> getToken();

        /**
         * Search limited to a fixed category list and at most 100 results. The sort value comes
         * from toSortOrder.
         */
        @f("pubapi_v2.php?mode=search&format=json_extended&app_id=YOUR_APP_ID&category=14;17;18;41;42;44;45;47;48;49;50;51;52&limit=100&&ranked=0")
        r<SearchResults> search(@t("search_string") String searchQuery, @t("sort") String sortOrder);

        @f("pubapi_v2.php?mode=search&format=json_extended&app_id=YOUR_APP_ID&limit=100&&ranked=0&sort=last")
        r<SearchResults> searchByImdb(@t("search_imdb") String imdbId, @t("sort") String sortOrder);

        @f("pubapi_v2.php?mode=search&format=json_extended&app_id=YOUR_APP_ID&limit=100&&ranked=0&sort=last")
        r<SearchResults> searchByTVDb(@t("search_tvdb") String tvdbId, @t("sort") String sortOrder);

        @f("pubapi_v2.php?mode=search&format=json_extended&app_id=YOUR_APP_ID&limit=100&&ranked=0&sort=last")
        r<SearchResults> searchByTMDB(@t("search_themoviedb") String tmdbId, @t("sort") String sortOrder);
    }

    /**
     * Maps a free-form sort name to the API value by prefix, ignoring case. "Seeders" gives
     * "seeders" and "leech..." gives "leechers". Anything else, null or empty gives "last".
     */
    private String toSortOrder(String sort) {
        if (!TextUtils.isEmpty(sort)) {
            if (sort.toLowerCase().startsWith("seed")) return "seeders";
            if (sort.toLowerCase().startsWith("leech")) return "leechers";
        }
        return "last";
    }

    /**
     * Returns the cached token when one is set, and otherwise asks for one. That request carries
     * get_token, so the interceptor never appends a token to it.
     */
    private r<String> fetchToken() {
        if (!TextUtils.isEmpty(token)) {
            return r.q(token);
        }
        return apiClient.createRetrofit(baseUrl, 2)
                .b(Api.class)
                .getToken()
                .r(new g_2<TokenResp, String>() {
                    @Override
                    public String apply(TokenResp tokenResp) throws Exception {
                        // An empty token in the reply leaves the cached value unchanged, so the
                        // returned token can still be empty.
                        if (!TextUtils.isEmpty(tokenResp.token)) {
                            token = tokenResp.token;
                        }
                        return token;
                    }
                });
    }

    /**
     * Converts results to TorrentVideo items with source id 37. A reply without torrent_results
     * yields no items rather than an error.
     */
    private n_2<TorrentVideo> toTorrentVideos(SearchResults resp) {
        final List<RarbgTorrent> items = resp.torrent_results;
        if (items != null) {
            return k_2
                    .R(items)
                    .V(new g_2<RarbgTorrent, TorrentVideo>() {
                        @Override
                        public TorrentVideo apply(RarbgTorrent model) throws Exception {
                            TorrentVideo video = new TorrentVideo();
                            video.setSourceId(37);
                            video.setMagnet(model.download);
                            video.setInfoUrl(model.info_page);
                            video.setTitle(model.title);
                            video.setSubtitle(model.category);
                            video.setId(model.getId());
                            video.setFileSize(model.size);
                            video.setSeeders(model.seeders);
                            video.setLeachers(model.leechers);
                            // Pubdate is parsed only when present; otherwise the updated time
                            // stays unset.
                            if (!TextUtils.isEmpty(model.pubdate)) {
                                video.setUpdated(DateUtils.parseDate(model.pubdate, DateUtils.getTimeFormat()));
                            }
                            return video;
                        }
                    });
        }
        return k_2.E();
    }

    /**
     * Runs the given search only after a token has been obtained, because the interceptor reads
     * the token when the request is sent.
     */
    private k_2<TorrentVideo> searchVideos(final r<SearchResults> request) {
        return fetchToken()
                .g(1L, TimeUnit.SECONDS)
                .n(new g_2<String, k_2<TorrentVideo>>() {
                    @Override
                    public k_2<TorrentVideo> apply(String token) throws Exception {
                        return request
                                .l(new g_2<SearchResults, v<SearchResults>>() {
                                    @Override
                                    public v<SearchResults> apply(SearchResults resp) throws Exception {
                                        // Any positive error_code in the body is raised as
                                        // TokenError, so the retry handler below treats every such
                                        // reply as a token failure.
                                        if (resp != null && resp.error_code > 0) {
                                            throw new TokenError(resp.error_code, resp.error);
                                        }
                                        return r.q(resp);
                                    }
                                })
                                // On a token error, drop the token, fetch a new one and retry once
                                .x(new g_2<e<Throwable>, l.a.a<?>>() {
                                    @Override
                                    public l.a.a<?> apply(e<Throwable> flowable) throws Exception {
                                        return flowable
                                                .l(new h_2<Throwable>() {
                                                    @Override
                                                    public boolean c(Throwable throwable) throws Exception {
                                                        // Only TokenError leads to a retry. Network and
                                                        // parse errors pass through and end the search.
                                                        return throwable instanceof TokenError;
                                                    }
                                                })
                                                .v(1L)
                                                .h(1L, TimeUnit.SECONDS)
                                                .m(new g_2<Throwable, l.a.a<?>>() {
                                                    @Override
                                                    public l.a.a<?> apply(Throwable throwable) throws Exception {
                                                        // The token must be cleared first. Otherwise
                                                        // fetchToken would return the cached value instead
                                                        // of requesting a new one.
                                                        RarbgApi.token = "";
                                                        return fetchToken().E();
                                                    }
                                                });
                                    }
                                })
                                .n(new g_2<SearchResults, n_2<TorrentVideo>>() {
                                    @Override
                                    public n_2<TorrentVideo> apply(SearchResults resp) throws Exception {
                                        return toTorrentVideos(resp);
                                    }
                                });
                    }
                });
    }

    /**
     * Empty queries and queries shorter than 4 characters return no results and send no request.
     */
    public k_2<TorrentVideo> search3(final String query, String sort) {
        if (TextUtils.isEmpty(query) || query.length() < 4) {
            return k_2.E();
        }
        return searchVideos(apiClient
                .createRetrofit(baseUrl, 2)
                .b(Api.class)
                .search(query, toSortOrder(sort)));
    }

    /**
     * An empty id returns no results and sends no request.
     */
    public k_2<TorrentVideo> searchByImdb2(String imdb, String sort) {
        if (TextUtils.isEmpty(imdb)) {
            return k_2.E();
        }
        return searchVideos(apiClient
                .createRetrofit(baseUrl, 2)
                .b(Api.class)
                .searchByImdb(imdb, toSortOrder(sort)));
    }

    public k_2<TorrentVideo> searchByTVDb2(String tvdb, String sort) {
        if (TextUtils.isEmpty(tvdb)) {
            return k_2.E();
        }
        return searchVideos(apiClient
                .createRetrofit(baseUrl, 2)
                .b(Api.class)
                .searchByTVDb(tvdb, toSortOrder(sort)));
    }

    public k_2<TorrentVideo> searchByTmdb(String tmdb, String sort) {
        if (TextUtils.isEmpty(tmdb)) {
            return k_2.E();
        }
        return searchVideos(apiClient
                .createRetrofit(baseUrl, 2)
                .b(Api.class)
                .searchByImdb(tmdb, toSortOrder(sort)));
    }
}

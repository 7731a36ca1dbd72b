/*
 * Finds torrents for a film on one torrent site and turns them into TorrentVideo lists.
 * getTorrentsByFilm searches by the normalized original name, falls back to the local name, keeps
 * hits with the same first year and picks the best match; getTorrentsByQuery instead loads
 * torrents for every search hit. For each chosen film, loadTorrents requests the film page, then
 * its torrents page, and maps the rows to TorrentVideo items. Every request goes to the static
 * host, which buildApi and getBaseUrl read on each call, so initHost must run before requests for
 * a configured host to take effect.
 */
package dkc.video.services.fasttorr;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppSettings;
import app.video.network.SafeHttpClient;
import app.video.network.UserAgent;
import dkc.video.services.ServiceUtils;
import dkc.video.services.VideoUtils;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.TorrentVideo;
import dkc.video.services.fasttorr.converters.FastConverterFactory;
import dkc.video.services.fasttorr.converters.FastFilm;
import dkc.video.services.fasttorr.converters.FastTorr;
import dkc.video.services.fasttorr.converters.SearchResults;
import dkc.video.services.fasttorr.converters.Torrents;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.Iterator;
import java.util.List;

import okhttp3.HttpUrl;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Url;

public class FastApi {
    /**
     * Default host that initHost may replace; FastTorrentsConverter resolves download links
     * through getBaseUrl, so links and requests follow the same value.
     */
    private static String host = "fast-torrent.ru";

    /**
     * Builds a fresh Retrofit service on each call, so a host changed by initHost applies to the
     * next request; the trailing slash lets relative paths such as search/autocomplete/... resolve
     * under the root.
     */
    private FastApi.Api buildApi() {
        return new SafeHttpClient().buildRetrofit(getBaseUrl() + "/", new FastConverterFactory(), 2)
                .create(Api.class);
    }

    public static String getBaseUrl() {
        return "http://" + host;
    }


    /**
     * Emits exactly one list per call. Request failures, an empty torrents page and rows without a
     * usable id all end as an empty list, because errors become an empty stream before toList, and
     * toList on an empty stream still emits an empty list.
     */
    private Observable<List<TorrentVideo>> loadTorrents(FastFilm film) {
        return Observable.just(film)
                .flatMap(new Function<FastFilm, Observable<Torrents>>() {
                    @Override
                    public Observable<Torrents> apply(FastFilm film) {
                        if (film == null) return Observable.empty();
                        // If VideoUtils cannot build a URL for the film on this host, the chain
                        // ends and the result is an empty list.
                        final HttpUrl url = VideoUtils.buildHttpUrl(film.getUrl(), host);
                        if (url == null) return Observable.empty();
                        // The film page is requested first and its body is not read; only a
                        // successful response leads on to the torrents request.
                        return buildApi()
                                .getFilmInfo(url, UserAgent.DEFAULT.getValue())
                                .flatMap(new Function<String, ObservableSource<Torrents>>() {
                                    @Override
                                    public ObservableSource<Torrents> apply(String s) throws Exception {
                                        final HttpUrl torr = VideoUtils.buildHttpUrl(url.toString()
                                                .replace(".html", "/torrents.html"), host);
                                        if (torr == null) return Observable.empty();
                                        // The film page URL is sent as the Referer, together with
                                        // the default User-Agent.
                                        return buildApi().getTorrents(torr, url.toString(), UserAgent.DEFAULT.getValue());
                                    }
                                });
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .filter(new Predicate<Torrents>() {
                    @Override
                    public boolean test(Torrents torrents) {
                        // Drops a null or empty Torrents result, so the flatMap below only
                        // iterates a page that has rows.
                        return torrents != null && torrents.size() > 0;
                    }
                })
                .flatMap(new Function<Torrents, Observable<FastTorr>>() {
                    @Override
                    public Observable<FastTorr> apply(Torrents torrents) {
                        return Observable.fromIterable(torrents.getItems());
                    }
                })
                .map(new Function<FastTorr, TorrentVideo>() {
                    @Override
                    public TorrentVideo apply(FastTorr torr) {
                        // A row with an empty torrent link gets none of these fields set here, and
                        // a row without row_id carries an empty id; the filter below keeps only
                        // items with a non-empty id.
                        TorrentVideo tv = new TorrentVideo();
                        if (torr != null && !TextUtils.isEmpty(torr.getTorrent())) {
                            tv.setId(torr.getId());
                            // Fixed source id set on every item this class produces.
                            tv.setSourceId(32);
                            tv.setTorrentUrl(torr.getTorrent());
                            tv.setTitle(torr.getTitle());
                            tv.setSeeders(torr.getSeed());
                            tv.setLeachers(torr.getLeech());
                            tv.setSubtitle(torr.getSubtitle());
                            tv.setSize(torr.getSize());
                        }
                        return tv;
                    }
                })
                .filter(new Predicate<TorrentVideo>() {
                    @Override
                    public boolean test(TorrentVideo torrentVideo) {
                        return torrentVideo != null && !TextUtils.isEmpty(torrentVideo.getId());
                    }
                })
                .toList()
                .toObservable();
    }

    /**
     * Tries the normalized original name first and, only if that search emits nothing, the
     * normalized local name; switchIfEmpty subscribes to the fallback lazily, so its request runs
     * only when needed. With no original name, the local name is the only query.
     */
    private Observable<FastFilm> findFilm(Film film) {
        String orig = ServiceUtils.normalizeTitle(film.getOriginalName());
        if (TextUtils.isEmpty(orig))
            return searchFilmByTitle(film, ServiceUtils.normalizeTitle(film.getName()));
        return searchFilmByTitle(film, orig)
                .switchIfEmpty(searchFilmByTitle(film, ServiceUtils.normalizeTitle(film.getName())));
    }

    private Observable<FastFilm> searchFilmByTitle(Film f, String title) {
        return searchFilms(title)
                .flatMap(new Function<SearchResults, Observable<FastFilm>>() {
                    @Override
                    public Observable<FastFilm> apply(SearchResults searchResults) {
                        // Removes every hit whose getFirstYear differs from the film's. For a film
                        // of year Y with hits from Y and Y+1, only the Y hit reaches
                        // findBestMatch. If nothing survives or nothing matches, the stream emits
                        // nothing, which lets findFilm fall back to the other name.
                        int year = f.getFirstYear();
                        Iterator<FastFilm> it = searchResults.getItems().iterator();
                        while (it.hasNext()) {
                            FastFilm film = it.next();
                            if (film.getFirstYear() != year) it.remove();
                        }
                        FastFilm film = ServiceUtils.findBestMatch(searchResults.getItems(), f, false);
                        if (film != null) return Observable.just(film);
                        return Observable.empty();
                    }
                });
    }

    /**
     * An empty query returns at once without a request. Network or parse errors and null or empty
     * results all end as no emission, so callers see either one non-empty SearchResults or
     * nothing.
     */
    private Observable<SearchResults> searchFilms(String query) {
        if (TextUtils.isEmpty(query)) return Observable.empty();
        return buildApi()
                .search(query)
                .onErrorResumeNext(Observable.empty())
                .filter(new Predicate<SearchResults>() {
                    @Override
                    public boolean test(SearchResults searchResults) {
                        return searchResults != null && searchResults.size() > 0;
                    }
                });
    }

    /**
     * A null context leaves the host unchanged; otherwise the fasttorrent source setting is used,
     * with the current host as its fallback.
     */
    public static void initHost(Context context) {
        if (context == null) return;
        host = AppSettings.getSourceUrlOrDefault(context, "fasttorrent", host);
    }

    /**
     * Find torrents by film metadata
     * @param film Film metadata
     * @return Torrent list
     */
    public Observable<List<TorrentVideo>> getTorrentsByFilm(final Film film) {
        return findFilm(film)
                .flatMap(new Function<FastFilm, Observable<List<TorrentVideo>>>() {
                    @Override
                    public Observable<List<TorrentVideo>> apply(FastFilm film) {
                        return loadTorrents(film);
                    }
                });
    }

    /**
     * Get torrents by specified query
     * @param query Search query
     * @return Torrent list
     */
    public Observable<List<TorrentVideo>> getTorrentsByQuery(String query) {
        // Loads torrents for every search hit and emits one list per film; flatMap merges these
        // lists as they arrive, so their order need not follow the search order.
        return searchFilms(query)
                .flatMap(new Function<SearchResults, Observable<FastFilm>>() {
                    @Override
                    public Observable<FastFilm> apply(SearchResults searchResults) {
                        if (searchResults == null) return Observable.empty();
                        return Observable.fromIterable(searchResults.getItems());
                    }
                })
                .flatMap(new Function<FastFilm, Observable<List<TorrentVideo>>>() {
                    @Override
                    public Observable<List<TorrentVideo>> apply(FastFilm film) {
                        return loadTorrents(film);
                    }
                });
    }

    /**
     * Retrofit service for the site; search uses a path relative to the base URL, while the other
     * two take a full HttpUrl that overrides it.
     */
    public interface Api {
        /**
         * Sent as an XMLHttpRequest; FastConverterFactory routes the response to
         * FastSearchConverter.
         */
        @GET("search/autocomplete/{query}")
        @Headers("X-Requested-With:XMLHttpRequest")
        Observable<SearchResults> search(@Path("query") String query);

        @GET
        Observable<String> getFilmInfo(@Url HttpUrl url, @Header("User-Agent") String ua);

        /**
         * Parsed by FastTorrentsConverter; callers pass the film page URL as the Referer.
         */
        @GET
        @Headers({"X-Requested-With:XMLHttpRequest", "Accept: */*"})
        Observable<Torrents> getTorrents(@Url HttpUrl url, @Header("Referer") String ref,
                                      @Header("User-Agent") String ua);
    }
}

/*
 * Searches a torrent tracker and builds magnet links. fetchPages requests pages through
 * KinozalTorrentClient under a parse mode, retries other modes on the first page when automatic
 * mode is on, and recursively merges later pages into the first result. searchTorrents flattens
 * the items, and searchVideoTorrents filters and maps them into a TorrentVideo list. requestPage
 * stores a working explicit mode in AppSettings so later default-mode requests reuse it, while
 * magnets come from a separate details request that yields the torrent hash.
 */
package dkc.video.services.kinozal;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import app.settings.AppSettings;
import dkc.video.parse.DateUtils;
import dkc.video.services.ServiceUtils;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.TorrentVideo;
import dkc.video.services.vbdb.BaseRestClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public class KinozalApi {
    private static String kinozalHost = "kinozal.tv";
    private static String baseHost = "kinozal.tv";
    private final KinozalTorrentClient torrentClient;

    private final WeakReference<Context> contextRef;

    public static String getBaseUrl() {
        if (baseHost.equalsIgnoreCase(kinozalHost)) {
            return "http://" + baseHost;
        } else {
            return "http://" + baseHost;
        }
    }

    /**
     * Accepts a plain numeric id or one prefixed by text ending in a colon. Anything else, or an
     * empty id, gives an empty Observable.
     */
    public static Observable<String> getMagnet(Context context, String id) {
        if (TextUtils.isEmpty(id)) {
            return Observable.empty();
        }
        // The numeric id follows the last ':'
        int pos = id.lastIndexOf(":");
        // For example, kz:12345 gives 12345. With a leading colon (pos 0) or a trailing one, the
        // id is kept whole and then fails the digit check.
        if (pos > 0 && !id.endsWith(":")) {
            id = id.substring(pos + 1);
        }
        if (TextUtils.isDigitsOnly(id)) {
            return loadMagnet(context, id);
        }
        return Observable.empty();
    }

    /**
     * Emits one magnet URI, or nothing when the details have no hash or the request fails, since
     * errors are turned into completion.
     */
    private static Observable<String> loadMagnet(Context context, String id) {
        if (TextUtils.isEmpty(id)) return Observable.empty();

        BaseRestClient restClient = new BaseRestClient(context);
        return restClient
                .searchRetrofit(new KinozalConverterFactory())
                .create(Api.class)
                .kzSrvDetails(id)
                .filter(new Predicate<KinozalDetails>() {
                    @Override
                    public boolean test(KinozalDetails value) {
                        return value != null && !TextUtils.isEmpty(value.getHash());
                    }
                })
                .map(new Function<KinozalDetails, String>() {
                    @Override
                    public String apply(KinozalDetails value) {
                        // The URI carries the hash as the btih value followed by a fixed set of
                        // tracker parameters.
                        return "magnet:?xt=urn:btih:" + value.getHash() +
                                "&tr=http%3A%2F%2Ftr0.torrent4me.com%2Fann%3Fuk%3DUSER_KEY" +
                                "&tr=http%3A%2F%2Ftr0.torrent4me.com%2Fann%3Fuk%3DUSER_KEY" +
                                "&tr=http%3A%2F%2Ftr0.tor4me.info%2Fann%3Fuk%3DUSER_KEY" +
                                "&tr=http%3A%2F%2Ftr0.tor2me.info%2Fann%3Fuk%3DUSER_KEY" +
                                "&tr=http%3A%2F%2Fretracker.local%2Fannounce";
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * The context is held weakly, and the settings reads in fetchPages and requestPage go through
     * contextRef.get() at the time they run.
     */
    public KinozalApi(Context context, boolean proxiesAllowed) {
        contextRef = new WeakReference<>(context);
        torrentClient = new KinozalTorrentClient(context, proxiesAllowed);
    }

    /**
     * The original name is preferred and HTML-escaped, while the local name is the fallback and is
     * not escaped. Pages 1 to 3 are searched with the video check on. Unless ignoreYear is set,
     * titles must contain the film's first year as text, e.g. "2015".
     */
    public Observable<List<TorrentVideo>> searchByFilm(Film film, int sort, boolean ignoreYear) {
        String query = ServiceUtils.normalizeTitle(film.getOriginalName());
        if (TextUtils.isEmpty(query)) {
            query = ServiceUtils.normalizeTitle(film.getName());
        } else {
            query = Html.escapeHtml(query);
        }
        return searchVideoTorrents(query,
                sort,
                1,
                3,
                true,
                ignoreYear ? null : Integer.toString(film.getFirstYear()));
    }

    /**
     * Searches pages 1 to 5 with no year filter, and checkVideo decides whether non-video torrents
     * are dropped.
     */
    public Observable<List<TorrentVideo>> searchByTitle(String query, int sort, boolean checkVideo) {
        return searchVideoTorrents(
                query,
                sort,
                1,
                5,
                checkVideo,
                null);
    }

    private Observable<List<TorrentVideo>> searchVideoTorrents(String query, int sort, final int pageFrom, int pageTo, final boolean checkVideo, final String startFilter) {
        return searchTorrents(query, sort, pageFrom, pageTo)
                .filter(new Predicate<KZTorrent>() {
                    @Override
                    public boolean test(KZTorrent t) {
                        // startFilter is a substring test anywhere in the title, not a prefix
                        // test.
                        if (!TextUtils.isEmpty(startFilter) && !t.getTitle().contains(startFilter))
                            return false;
                        return t != null && !TextUtils.isEmpty(t.getId()) &&
                                (!checkVideo || t.isVideo());
                    }
                })
                .map(new Function<KZTorrent, TorrentVideo>() {
                    @Override
                    public TorrentVideo apply(KZTorrent t) {
                        // Source id 41 is the same number used for the parse mode settings. Both
                        // the magnet and the info URL take the details value, and the date is
                        // parsed with the short date format only when present.
                        TorrentVideo video = new TorrentVideo();
                        video.setId(t.getId());
                        video.setSize(t.getSize());
                        video.setSeeders(t.getSeed());
                        video.setLeachers(t.getLeech());
                        video.setSourceId(41);
                        video.setMagnet(t.getDetails());
                        video.setInfoUrl(t.getDetails());
                        video.setTitle(t.getTitle());
                        video.setSubtitle(t.getCategory());

                        if (!TextUtils.isEmpty(t.getDate())) {
                            video.setUpdated(DateUtils.parseDate(t.getDate(), DateUtils.getShortDateFormat()));
                        }

                        return video;
                    }
                })
                .toList()
                .toObservable();
    }

    /**
     * Flattens the merged pages into single torrents. A failure anywhere ends the stream quietly
     * with whatever was already emitted.
     */
    private Observable<KZTorrent> searchTorrents(final String query, final int sort,
                                                 final int page, final int maxPage) {
        return fetchPages(query, sort, page, maxPage)
                .flatMap(new Function<KinozalTorrents, Observable<KZTorrent>>() {
                    @Override
                    public Observable<KZTorrent> apply(KinozalTorrents t) {
                        if (t == null) {
                            return Observable.empty();
                        }
                        return Observable.fromIterable(t.getItems());
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    // Loads further pages recursively while the result reports a next page
    private Observable<KinozalTorrents> fetchPages(final String query, final int sort,
                                                   final int page, final int maxPage) {
        // Mode 0 resolves to the saved parse mode when subscribed. With automatic mode off, the
        // request is replaced by one in mode 1. With it on, page 1 falls back through modes 1, 4
        // and 5 on error, and later pages use the saved mode, which a successful fallback will
        // already have stored.
        Observable<KinozalTorrents> ret = requestPage(query, page, sort, 0);
        if (!AppSettings.isAntizapretAuto(contextRef.get())) {
            ret = requestPage(query, page, sort, 1);
        } else {
            if (page == 1) {
                // requestPage only builds deferred Observables, so each fallback request runs only
                // if the previous one fails.
                ret = ret
                        .onErrorResumeNext(requestPage(query, page, sort, 1))
                        .onErrorResumeNext(requestPage(query, page, sort, 4))
                        .onErrorResumeNext(requestPage(query, page, sort, 5));
            }
        }
        // Errors and empty results become an empty KinozalTorrents, so the chain still emits a
        // value for the recursion step.
        return ret
                .onErrorResumeNext(Observable.empty())
                .defaultIfEmpty(new KinozalTorrents())
                .flatMap(new Function<KinozalTorrents, ObservableSource<KinozalTorrents>>() {
                    @Override
                    public ObservableSource<KinozalTorrents> apply(final KinozalTorrents t) throws Exception {
                        // Page N requests page N+1 while its result is valid, reports a next page,
                        // and N is below maxPage; the later pages' items are appended to this
                        // page's object. With pages 1 to 3, page 1 ends up holding the items of
                        // all three when each page reports a next one.
                        if (t.isValid() && t.getHasNext() && page < maxPage)
                            return fetchPages(query, sort, page + 1, maxPage)
                                    .map(new Function<KinozalTorrents, KinozalTorrents>() {
                                        @Override
                                        public KinozalTorrents apply(KinozalTorrents f) throws Exception {
                                            if (f.isValid()) {
                                                if (f.getItems() != null) {
                                                    t.addAll(f.getItems());
                                                }
                                            }
                                            return t;
                                        }
                                    });
                        else
                            return Observable.just(t);
                    }
                });
    }

    /**
     * Mode 0 uses the stored parse mode, and any other mode is used as given and saved once it
     * returns a valid result. The Api is built inside fromCallable, so client creation and the
     * settings read happen at subscription.
     */
    private Observable<KinozalTorrents> requestPage(final String query, final int page, final int sort, final int mode) {
        return Observable.fromCallable(new Callable<Api>() {
            @Override
            public Api call() throws Exception {
                // Mode 0 means the parse mode saved in the settings
                int modeLocal = mode;
                if (modeLocal == 0) {
                    modeLocal = AppSettings.getParseMode(contextRef.get(), 41);
                }
                return torrentClient
                        .fetchForMode(modeLocal, new KinozalConverterFactory())
                        .create(Api.class);
            }
        })
                .flatMap(new Function<Api, ObservableSource<KinozalTorrents>>() {
                    @Override
                    public ObservableSource<KinozalTorrents> apply(Api api) throws Exception {
                        // The page query parameter is zero-based, so page 1 is sent as 0.
                        return api.getTorrents(query, sort, page - 1);
                    }
                })
                .flatMap(new Function<KinozalTorrents, ObservableSource<KinozalTorrents>>() {
                    @Override
                    public ObservableSource<KinozalTorrents> apply(KinozalTorrents tVideo) throws Exception {
                        // A null or invalid page is turned into an error so the fallback chain in
                        // fetchPages moves on to the next mode.
                        if (tVideo == null || !tVideo.isValid())
                            throw new Exception();
                        if (mode != 0) {
                            AppSettings.setParseMode(contextRef.get(), 41, mode);
                        }
                        return Observable.just(tVideo);
                    }
                });
    }

    /**
     * Retrofit endpoints relative to the client's base URL. One is a browse search taking a query,
     * sort and zero-based page, and the other a details call by numeric id whose converter reads
     * the hash and file list.
     */
    public interface Api {
        @GET("browse.php")
        Observable<KinozalTorrents> getTorrents(
                @Query("s") String query,
                @Query("t") int sort,
                @Query("page") int page);

        @GET("kz/app/get_srv_details.php?action=2")
        Observable<KinozalDetails> kzSrvDetails(@Query("id") String id);
    }
}

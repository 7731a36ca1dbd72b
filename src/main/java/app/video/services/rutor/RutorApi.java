/*
 * Searches a torrent site's HTML result pages and turns their rows into TorrentVideo items.
 * searchMovie builds a query from a film's names and optional id through searchTorrents, while
 * searchByQuery sends a raw query; both go through fetchTorrentVideos, which gathers several pages
 * with the recursive fetchTorrentPages. fetchPage builds the Retrofit client for one parse mode
 * from RutorTorrentsService and fails on pages that don't parse as valid, which lets
 * fetchTorrentPages fall back to other modes. The static host and baseUrl are shared with the
 * converter and the service, and updateBaseUrl can replace them.
 */
package app.video.services.rutor;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppSettings;

import dkc.video.parse.DateUtils;
import dkc.video.services.ServiceUtils;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.Torrent;
import dkc.video.services.entities.TorrentVideo;
import dkc.video.services.kp.KPUrlUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import retrofit2.http.GET;
import retrofit2.http.Path;

public class RutorApi {

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Static, so updateBaseUrl changes it for every instance and for the converter that resolves
     * links against baseUrl.
     */
    public static String host = "rutor.info";
    static String baseUrl = "http://" + host;
    /**
     * Held weakly; once the context is gone, contextRef.get() returns null and that null is what
     * the settings calls receive.
     */
    private final WeakReference<Context> contextRef;
    private final RutorTorrentsService torrentService;

    public RutorApi(Context context, boolean allowProxy) {
        contextRef = new WeakReference<>(context);
        torrentService = new RutorTorrentsService(context, allowProxy);
    }

    /**
     * The server's page number is zero-based; fetchPage passes its one-based page minus one.
     */
    public interface Rutor {
        @GET("search/{page}/0/{queryMode}/{sortOrder}/{query}")
        Observable<Torrents> torrents(@Path("page") int startFrom, @Path("queryMode") String queryMode, @Path("sortOrder") int sortOrder, @Path("query") String query);
    }

    /**
     * Group 2 is the numeric id that follows a download or torrent path segment.
     */
    private static Pattern torrentIdPattern = Pattern.compile("(download|torrent)\\/(\\d+)", Pattern.DOTALL);

    /**
     * Builds one query from the film names and Kinopoisk id and searches pages 1 to 3. Only results whose
     * title mentions the film's year, or the year on either side, are kept.
     */
    private Observable<TorrentVideo> searchTorrents(final String kpId, final Film film, final boolean ignoreYear, final int sortOrder) {
        final int year = film.getFirstYear();
        return Observable.fromCallable(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        // The first three characters carry the query mode, the rest is the query
                        String query;
                        // The mode starts as "000", becomes "100" with an original name and "110"
                        // with a valid id, so a valid id always gives "110".
                        String queryMode = "000";
                        query = ServiceUtils.normalizeName(film.getName());
                        if (!TextUtils.isEmpty(film.getOriginalName())) {
                            query += " " + ServiceUtils.normalizeName(film.getOriginalName());
                            queryMode = "100";
                        }
                        if (KPUrlUtils.isValidFilmId(kpId)) {
                            query += " " + kpId;
                            queryMode = "110";
                        }
                        // Cleanup runs after the id is appended: colons, semicolons, slashes and
                        // hyphens become spaces and commas and dots are removed, so "Spider-Man:
                        // No Way Home" becomes "Spider Man  No Way Home".
                        query = query
                                .replace(":", " ")
                                .replace(";", " ")
                                .replace(",", "")
                                .replace(".", "")
                                .replace("/", " ")
                                .replace("-", " ");
                        return queryMode + query;
                    }
                })
                .flatMap(new Function<String, ObservableSource<TorrentVideo>>() {
                    @Override
                    public ObservableSource<TorrentVideo> apply(String s) throws Exception {
                        // Splits the combined string back apart, the first three characters as the
                        // mode and the rest as the query, and searches pages 1 to 3.
                        return fetchTorrentVideos(s.substring(3), s.substring(0, 3), 1, 3, sortOrder);
                    }
                })
                .filter(new Predicate<TorrentVideo>() {
                    @Override
                    public boolean test(TorrentVideo video) {
                        // For a first year of 2010, a title passes if it contains "2009", "2010"
                        // or "2011" as a substring.
                        return video != null && (ignoreYear || video.getTitle().contains(Integer.toString(year)) ||
                                video.getTitle().contains(Integer.toString(year - 1)) ||
                                video.getTitle().contains(Integer.toString(year + 1)));
                    }
                });
    }

    /**
     * A link such as ".../download/12345" gives "12345"; null, empty or non-matching links give
     * null.
     */
    public static String extractId(String link) {
        if (!TextUtils.isEmpty(link)) {
            Matcher m = torrentIdPattern.matcher(link);
            if (m.find()) {
                return m.group(2);
            }
        }
        return null;
    }

    private Observable<TorrentVideo> fetchTorrentVideos(final String query, final String queryMode, final int fromPage, int pages, final int sortOrder) {
        // The last page is inclusive: fromPage 1 with pages 3 reaches page 3, and pages of 1 or
        // less fetch only fromPage.
        int toPage = pages > 1 ? fromPage + pages - 1 : fromPage;
        return fetchTorrentPages(query, queryMode, fromPage, toPage, sortOrder)
                .flatMap(new Function<List<Torrent>, Observable<Torrent>>() {
                    @Override
                    public Observable<Torrent> apply(List<Torrent> torrents) {
                        if (torrents != null) {
                            return Observable.fromIterable(torrents);
                        }
                        return Observable.empty();
                    }
                })
                .map(new Function<Torrent, TorrentVideo>() {
                    @Override
                    public TorrentVideo apply(Torrent torrent) {
                        // A null torrent still yields an empty TorrentVideo; it has no magnet, so
                        // the filter below removes it.
                        TorrentVideo torrentVideo = new TorrentVideo();
                        if (torrent != null) {
                            torrentVideo.setInfoUrl(baseUrl + "/torrent/" + torrent.getId() + "/info");
                            torrentVideo.setId(torrent.getId());
                            torrentVideo.setMagnet(torrent.getMagnet());
                            // The direct torrent file link is kept only when the service's parse
                            // mode is 1.
                            if (torrentService.getMode() == 1) {
                                torrentVideo.setTorrentUrl(torrent.getTorrent());
                            }
                            torrentVideo.setTitle(torrent.getTitle());
                            torrentVideo.setSourceId(31);
                            torrentVideo.setSize(torrent.getSize());
                            torrentVideo.setSeeders(torrent.getSeed());
                            torrentVideo.setLeachers(torrent.getLeech());
                            if (!TextUtils.isEmpty(torrent.getDate())) {
                                torrentVideo.setUpdated(DateUtils.parseDate(torrent.getDate(), DateUtils.getFileDateFormat()));
                            }
                        }
                        return torrentVideo;
                    }
                })
                .filter(new Predicate<TorrentVideo>() {
                    @Override
                    public boolean test(TorrentVideo torrentVideo) {
                        // Only entries with a magnet link reach the caller.
                        return torrentVideo != null && !TextUtils.isEmpty(torrentVideo.getMagnet());
                    }
                });
    }

    private Observable<List<Torrent>> fetchTorrentPages(final String query, final String queryMode, final int startPage, final int endPage, final int sortOrder) {
        // fetchPage is lazy, so this first call costs nothing if it is replaced below; mode 0
        // means the parse mode stored in the settings.
        Observable<Torrents> res = fetchPage(query, queryMode, startPage, sortOrder, 0);
        if (!AppSettings.isAntizapretAuto(contextRef.get())) {
            // Without the automatic setting, every page uses mode 1 only, and the fallbacks apply
            // only to page 1 with that setting on.
            res = fetchPage(query, queryMode, startPage, sortOrder, 1);
        } else if (startPage == 1) {
            // Fall back to the other parse modes in turn
            res = res
                    .onErrorResumeNext(fetchPage(query, queryMode, startPage, sortOrder, 1))
                    .onErrorResumeNext(fetchPage(query, queryMode, startPage, sortOrder, 2))
                    .onErrorResumeNext(fetchPage(query, queryMode, startPage, sortOrder, 4))
                    .onErrorResumeNext(fetchPage(query, queryMode, startPage, sortOrder, 5));
        }
        // Any failure becomes an empty list through onErrorResumeNext and defaultIfEmpty, so a
        // broken page ends paging instead of failing the search.
        return res
                .map(new Function<Torrents, List<Torrent>>() {
                    @Override
                    public List<Torrent> apply(Torrents torrents) {
                        return torrents.getItems();
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .defaultIfEmpty(new ArrayList<Torrent>())
                .flatMap(new Function<List<Torrent>, ObservableSource<List<Torrent>>>() {
                    @Override
                    public ObservableSource<List<Torrent>> apply(final List<Torrent> torrents) throws Exception {
                        // Goes on to the next page only while the current one had rows, and
                        // appends later pages to this list in place: for pages 1 to 3 with 10, 10
                        // and 0 rows the result is one list of 20, and an empty page 2 stops
                        // before page 3.
                        if (torrents.size() > 0 && startPage < endPage) {
                            return fetchTorrentPages(query, queryMode, startPage + 1, endPage, sortOrder)
                                    .map(new Function<List<Torrent>, List<Torrent>>() {
                                        @Override
                                        public List<Torrent> apply(List<Torrent> torrents2) throws Exception {
                                            torrents.addAll(torrents2);
                                            return torrents;
                                        }
                                    });
                        }
                        return Observable.just(torrents);
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Uses the stored parse mode when parseMode is 0, otherwise the given one; a valid page under
     * an explicit mode saves that mode, so later calls with mode 0 start from it.
     */
    private Observable<Torrents> fetchPage(final String query, final String queryMode, final int page, final int sortOrder, final int parseMode) {
        return Observable.fromCallable(new Callable<Rutor>() {
                    @Override
                    public Rutor call() throws Exception {
                        int currentParseMode = parseMode == 0 ? AppSettings.getParseMode(contextRef.get(), 31) : parseMode;
                        return torrentService.fetchForMode(currentParseMode, new TorrentsConverterFactory()).create(Rutor.class);
                    }
                })
                .flatMap(new Function<Rutor, ObservableSource<Torrents>>() {
                    @Override
                    public ObservableSource<Torrents> apply(Rutor svc) throws Exception {
                        return svc.torrents(page - 1, queryMode, sortOrder, query);
                    }
                })
                .flatMap(new Function<Torrents, ObservableSource<Torrents>>() {
                    @Override
                    public ObservableSource<Torrents> apply(Torrents torrents) throws Exception {
                        // A null or invalid page becomes an error, so the next onErrorResumeNext
                        // fallback can try another mode.
                        if (torrents != null && torrents.isValid()) {
                            if (parseMode != 0) {
                                AppSettings.setParseMode(contextRef.get(), 31, parseMode);
                            }
                            return Observable.just(torrents);
                        }
                        throw new Exception();
                    }
                });
    }

    public static void updateBaseUrl(Context context) {
        if (context == null) return;
        host = AppSettings.getRegionalUrl(context, host, "rutor", "rutor_ru");
        baseUrl = host;
        if (!baseUrl.startsWith("http")) baseUrl = "http://" + baseUrl;
        if (HttpUrl.parse(baseUrl) == null) {
            baseUrl = "http://" + host;
        }
    }

    /**
     * A second search without the id runs only when an id was given.
     */
    public Observable<List<TorrentVideo>> searchMovie(String kpId, Film film, boolean ignoreYear, int sortOrder) {
        // switchIfEmpty runs the id-less search only when the first search emits nothing;
        // whichever search ran is collected into one list.
        return searchTorrents(kpId, film, ignoreYear, sortOrder)
                .switchIfEmpty(TextUtils.isEmpty(kpId) ? Observable.empty() : searchTorrents(null, film, ignoreYear, sortOrder))
                .toList()
                .toObservable();
    }

    /**
     * Sends the query as given with mode "000" and reads five pages from startFromPage, for
     * example pages 2 to 6.
     */
    public Observable<List<TorrentVideo>> searchByQuery(String query, int startFromPage, int sortOrder) {
        return fetchTorrentVideos(query, "000", startFromPage, 5, sortOrder)
                .toList()
                .toObservable();
    }

}

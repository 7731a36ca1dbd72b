/*
 * Searches a torrent tracker for films or series, turns hits into TorrentVideo entries, and
 * resolves a chosen entry to a magnet link. Search tries the JSON api first, which needs a session
 * id, and falls back to scraping the tracker search page through HurtomConverterFactory. Download
 * resolution reads the topic page for a magnet or a torrent file link; a torrent file is
 * downloaded with the session cookie and turned into magnet text. login stores the session id in a
 * static field that every instance reads, and resolveDownloadUrlWithLogin logs in and retries once
 * when the first attempt finds nothing.
 */
package dkc.video.services.hurtom;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.video.network.UserAgent;
import dkc.video.parse.DateUtils;
import dkc.video.services.ServiceUtils;
import dkc.video.services.VideoUtils;
import dkc.video.services.common.torrents.TorrentsService;
import dkc.video.services.common.torrents.Torrent2;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.SourceInfo;
import dkc.video.services.entities.Torrent;
import dkc.video.services.entities.TorrentVideo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class HurtomApi {

    /**
     * Read only in the constructor, so a change affects only instances created afterwards.
     */
    public static String defaultUrl = "https://toloka.to/";
    private final String siteUrl;
    private final HurtomService apiProvider;

    /**
     * Finds the first t followed by digits anywhere in the text, ignoring case; site/t12345 gives
     * 12345.
     */
    private final static Pattern torrentIdPattern = Pattern.compile("t(\\d+)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * Shared by all instances: login overwrites it, and it is sent as the toloka_sid cookie and
     * gates the api search.
     */
    private static String sessionId;

    /**
     * The argument seeds the shared session only while it is still empty, so a session already set
     * by login or by an earlier instance wins.
     */
    public HurtomApi(Context context, String sessionId) {
        if (TextUtils.isEmpty(this.sessionId)) {
            this.sessionId = sessionId;
        }
        apiProvider = new HurtomService();
        siteUrl = defaultUrl;
    }

    /**
     * Loads the topic page t{id} with the HTML converters and keeps the parsed link only when it
     * has a magnet or a torrent file URL.
     */
    private Observable<TorrentLink> fetchTorrentLinks(String id) {
        if (TextUtils.isEmpty(id)) {
            return Observable.empty();
        }

        Hurtom hurtom = apiProvider.buildRetrofit(siteUrl, new HurtomConverterFactory(), 2).create(Hurtom.class);

        return hurtom.torrent(id)
                .filter(new Predicate<TorrentLink>() {
                    @Override
                    public boolean test(TorrentLink torrentLink) throws Exception {
                        return torrentLink != null && (!TextUtils.isEmpty(torrentLink.getMagnet()) || !TextUtils.isEmpty(torrentLink.getTorrentFileUrl()));
                    }
                });
    }

    /**
     * Returns the digits of the first match, or null for empty input or no match.
     */
    public static String extractTorrentId(String torrentId) {
        if (!TextUtils.isEmpty(torrentId)) {
            Matcher m2 = torrentIdPattern.matcher(torrentId);
            if (m2.find())
                return m2.group(1);
        }
        return null;
    }

    /**
     * Queries the JSON api and maps each item to a Torrent. It returns empty without a title or
     * without a session, which sends searchVideos to the scraping fallback. A non-empty
     * originalTitle is sent as search2. Errors and empty lists give nothing. Items without an id
     * always drop, and with allowOnlyValidIds only items whose isVideo holds pass.
     */
    private Observable<Torrent> searchItems(final String title, String originalTitle, final boolean allowOnlyValidIds) {
        if (TextUtils.isEmpty(title)) {
            return Observable.empty();
        }

        if (TextUtils.isEmpty(sessionId)) {
            return Observable.empty();
        }

        // Built without the HTML converter factory, unlike the other tracker calls here.
        Hurtom hurtom = apiProvider.createRetrofit(siteUrl, 2).create(Hurtom.class);

        return (TextUtils.isEmpty(originalTitle) ?
                hurtom.search(title) :
                hurtom.search(title, originalTitle))
                .flatMap(new Function<List<HurtomItem>, Observable<HurtomItem>>() {
                    @Override
                    public Observable<HurtomItem> apply(List<HurtomItem> items) {
                        if (items == null || items.size() == 0) return Observable.empty();
                        return Observable.fromIterable(items);
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .filter(new Predicate<HurtomItem>() {
                    @Override
                    public boolean test(HurtomItem torrent) throws Exception {
                        if (TextUtils.isEmpty(torrent.id)) return false;
                        //Include only torrent in movie or serial categories
                        return !allowOnlyValidIds || torrent.isVideo();
                    }
                })
                .map(new Function<HurtomItem, Torrent>() {
                           @Override
                           public Torrent apply(HurtomItem item) throws Exception {
                               Torrent i = new Torrent();
                               i.setId(item.id);
                               i.setSize(item.size);
                               i.setSeed(item.getSeeders());
                               i.setLeech(item.getLeechers());
                               i.setTitle(item.title);
                               i.setCategory(item.getForum());
                               return i;
                           }
                       }
                );
    }

    /**
     * Scrapes the tracker search page; the sds mode is 4 without a session and -1 with one. Items
     * of the parsed SearchResults are emitted one by one, and a null or empty result gives
     * nothing.
     */
    private Observable<Torrent> searchTorrents(String title, int sort) {
        if (TextUtils.isEmpty(title)) {
            return Observable.empty();
        }

        String mode = TextUtils.isEmpty(sessionId) ? "4" : "-1";

        final Hurtom hurtom = apiProvider.buildRetrofit(siteUrl, new HurtomConverterFactory(), 2).create(Hurtom.class);
        return hurtom.searchSharedTorrents(title, mode, sort)
                .flatMap(new Function<SearchResults, Observable<Torrent>>() {
                    @Override
                    public Observable<Torrent> apply(SearchResults s) {
                        if (s == null || s.size() == 0)
                            return Observable.empty();
                        return Observable.fromIterable(s.getItems());
                    }
                });
    }

    /**
     * The scraping search runs only when the api search completes with no items, and its query
     * joins the two titles with a space, so Matrix and 1999 give Matrix 1999. searchTorrents is
     * called while the chain is built, but its request runs only if switchIfEmpty subscribes. Each
     * Torrent becomes a TorrentVideo with language 1 and source 33; one without an id stays blank
     * and is dropped by the final filter.
     */
    private Observable<TorrentVideo> searchVideos(final String title, String originalTitle, int sort, final boolean allowOnlyValidIds) {
        return searchItems(title, originalTitle, allowOnlyValidIds)
                .switchIfEmpty(searchTorrents(
                        TextUtils.isEmpty(originalTitle) ? title : title + " " + originalTitle,
                        sort)
                )
                .map(new Function<Torrent, TorrentVideo>() {
                    @Override
                    public TorrentVideo apply(Torrent torrent) {
                        TorrentVideo v = new TorrentVideo();
                        if (torrent != null && !TextUtils.isEmpty(torrent.getId())) {
                            v.setInfoUrl(String.format("%s/t%s", siteUrl, torrent.getId()));
                            v.setId(torrent.getId());
                            v.setLanguageId(1);
                            v.setSourceId(33);
                            v.setSubtitle(torrent.getCategory());
                            // The magnet field gets the topic path t plus the id resolved against
                            // siteUrl; resolveDownloadUrl later finds the real magnet.
                            v.setMagnet(VideoUtils.resolveUrl("t" + torrent.getId(), siteUrl));
                            v.setTitle(torrent.getTitle());
                            v.setSize(torrent.getSize());
                            v.setSeeders(torrent.getSeed());
                            v.setLeachers(torrent.getLeech());
                            if (!TextUtils.isEmpty(torrent.getDate())) {
                                // Api results map no date, so only scraped results can get an
                                // updated time.
                                v.setUpdated(DateUtils.parseDateDefault(torrent.getDate()));
                            }
                        }
                        return v;
                    }
                })
                .filter(new Predicate<TorrentVideo>() {
                    @Override
                    public boolean test(TorrentVideo torrentVideo) {
                        //Include only torrents with link
                        return torrentVideo != null && !TextUtils.isEmpty(torrentVideo.getMagnet());
                    }
                });
    }


    /**
     * Posts the login form with the HTML converters. The converter puts the session id in the
     * language field of the details, and it is stored in the shared field only when non-empty. A
     * request failure becomes an empty SourceInfo, so the old session is kept.
     */
    public Single<SourceInfo> login(String user, String password) {
        Hurtom hurtom = apiProvider.buildRetrofit(siteUrl, new HurtomConverterFactory(), 2).create(Hurtom.class);
        Map<String, String> params = new HashMap<>();
        params.put("username", user);
        params.put("password", password);
        params.put("autologin", "on");
        // The ssl flag is sent only on Lollipop (API 21) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            params.put("ssl", "on");
        params.put("redirect", "profile.php?mode=editprofile");
        params.put("login", "Enter");

        return hurtom.login(params).onErrorReturnItem(new SourceInfo())
                .map(new Function<SourceInfo, SourceInfo>() {
                    @Override
                    public SourceInfo apply(SourceInfo sourceInfo) throws Exception {
                        if (sourceInfo != null && sourceInfo.getDetails() != null) {
                            String sessionId = sourceInfo.getDetails().getLanguage();
                            if (!TextUtils.isEmpty(sessionId)) {
                                HurtomApi.sessionId = sessionId;
                            }
                        }
                        return sourceInfo;
                    }
                });
    }

    /**
     * The original name is preferred over the local one. For films the first year, when positive,
     * goes in as the second search term.
     */
    public Observable<List<TorrentVideo>> searchFilm(Film film, final boolean isSeries, int sort) {
        String title = ServiceUtils.normalizeTitle(film.getName());
        if (!TextUtils.isEmpty(film.getOriginalName())) {
            title = ServiceUtils.normalizeTitle(film.getOriginalName());
        }

        String year = "";
        if (!isSeries && film.getFirstYear() > 0) {
            year = Integer.toString(film.getFirstYear());
        }

        // The year joins the scraping query, and matches are collected into one list, which is
        // emitted even when empty.
        return searchVideos(title, year, sort, true)
                .filter(new Predicate<TorrentVideo>() {
                    @Override
                    public boolean test(TorrentVideo item) {
                        if (item == null) return false;
                        boolean allow = true;
                        // The subtitle holds the torrent category set in searchVideos: series drop
                        // items whose category starts with Фільм, and films drop items whose
                        // category contains серіал.
                        if (isSeries && item.getSubtitle().startsWith("Фільм")) allow = false;
                        else if (!isSeries && item.getSubtitle().contains("серіал")) allow = false;
                        return allow;
                    }
                })
                .toList()
                .toObservable();
    }

    /**
     * Prefers a magnet from the topic page. Otherwise it downloads the torrent file, sending the
     * session cookie when there is a session, and emits the torrent's text form when it has an
     * info hash. Download errors, and pages with neither link, give nothing.
     */
    public Observable<String> resolveDownloadUrl(TorrentVideo video) {
        if (video == null || TextUtils.isEmpty(video.getId())) {
            return Observable.empty();
        }

        return fetchTorrentLinks(video.getId())
                .flatMap(new Function<TorrentLink, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(TorrentLink torrentLink) throws Exception {
                        if (!TextUtils.isEmpty(torrentLink.getMagnet())) {
                            return Observable.just(torrentLink.getMagnet());
                        } else if (!TextUtils.isEmpty(torrentLink.getTorrentFileUrl())) {
                            Map<String, String> headers = new HashMap<String, String>();
                            headers.put("User-Agent", UserAgent.DEFAULT.getValue());
                            if (!TextUtils.isEmpty(sessionId)) {
                                // Example: session abc gives the header Cookie: toloka_sid=abc.
                                headers.put("Cookie", String.format("toloka_sid=%s", sessionId));
                            }
                            return TorrentsService.downloadTorrent(HttpUrl.parse(torrentLink.getTorrentFileUrl()), headers)
                                    .concatMap(new Function<Torrent2, ObservableSource<? extends String>>() {
                                        @Override
                                        public ObservableSource<String> apply(Torrent2 t) throws Exception {
                                            if (t == null || TextUtils.isEmpty(t.getInfoHash())) {
                                                return Observable.empty();
                                            } else {
                                                // The torrent's toString is used as the magnet text;
                                                // an empty string emits nothing.
                                                String magnet = t.toString();
                                                if (!TextUtils.isEmpty(magnet)) {
                                                    return Observable.just(magnet);
                                                }
                                            }
                                            return Observable.empty();
                                        }
                                    })
                                    .onErrorResumeNext(Observable.empty());
                        }

                        return Observable.empty();
                    }
                });
    }

    /**
     * Logs in only when the first attempt ends empty, then resolves once more. A failed login
     * still leads to the retry with whatever session is stored, and an error anywhere in the chain
     * ends empty. The login request is built up front but runs only if switchIfEmpty subscribes.
     */
    public Observable<String> resolveDownloadUrlWithLogin(final TorrentVideo video, String login, String password) {
        return resolveDownloadUrl(video)
                .switchIfEmpty(
                        login(login, password)
                                .flatMapObservable(new Function<SourceInfo, ObservableSource<? extends String>>() {
                                    @Override
                                    public ObservableSource<? extends String> apply(SourceInfo s) throws Exception {
                                        return resolveDownloadUrl(video);
                                    }
                                })
                )
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Title-only search with no video-category check on api results, collected into one list.
     */
    public Observable<List<TorrentVideo>> searchTorrentsByTitle(String title, int sort) {
        return searchVideos(title, "", sort, false)
                .toList()
                .toObservable();
    }

    /**
     * Paths are relative to siteUrl; search returns the api's item list, while the other three
     * rely on HurtomConverterFactory to parse their responses.
     */
    public interface Hurtom {

        @GET("api.php")
        Observable<List<HurtomItem>> search(@Query("search") String title);

        @GET("api.php")
        Observable<List<HurtomItem>> search(@Query("search") String title, @Query("search2") String originalTitle);

        /**
         * "f%5B%5D" is URL-encoded "f[]", repeated once per forum id in a fixed list; nm is the
         * query, sds the mode and o the sort order.
         */
        @GET("tracker.php?shc=1&f%5B%5D=117&f%5B%5D=84&f%5B%5D=42&f%5B%5D=124&f%5B%5D=125&f%5B%5D=129&f%5B%5D=219&f%5B%5D=118&f%5B%5D=16&f%5B%5D=32&f%5B%5D=19&f%5B%5D=44&f%5B%5D=127&f%5B%5D=55&f%5B%5D=94&f%5B%5D=144&f%5B%5D=190&f%5B%5D=70&f%5B%5D=192&f%5B%5D=193&f%5B%5D=195&f%5B%5D=194&f%5B%5D=196&f%5B%5D=197&f%5B%5D=225&f%5B%5D=21&f%5B%5D=131&f%5B%5D=226&f%5B%5D=227&f%5B%5D=228&f%5B%5D=229&f%5B%5D=230&f%5B%5D=119&f%5B%5D=18&f%5B%5D=132&f%5B%5D=157&f%5B%5D=235&f%5B%5D=170&f%5B%5D=162&f%5B%5D=166&f%5B%5D=167&f%5B%5D=168&f%5B%5D=169&f%5B%5D=54&f%5B%5D=158&f%5B%5D=159&f%5B%5D=160&f%5B%5D=161&f%5B%5D=136&f%5B%5D=96&f%5B%5D=173&f%5B%5D=139&f%5B%5D=72&f%5B%5D=174&f%5B%5D=140&f%5B%5D=120&f%5B%5D=66&f%5B%5D=137&f%5B%5D=138&f%5B%5D=237&f%5B%5D=33")
        Observable<SearchResults> searchSharedTorrents(@Query("nm") String query, @Query("sds") String mode, @Query("o") int sort);

        /**
         * Example: id 123 requests t123 under the site root.
         */
        @GET("t{id}")
        Observable<TorrentLink> torrent(@Path("id") String id);

        @FormUrlEncoded
        @POST("login.php")
        Single<SourceInfo> login(@FieldMap Map<String, String> login);
    }

}

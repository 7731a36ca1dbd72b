/*
 * Searches a torrent index site and resolves magnet links over Retrofit, getting a client from
 * TLookTorrentsProvider for a chosen access mode. searchFilm builds a query for searchTorrents,
 * which calls searchItems, filters the items against the query words, maps them to TorrentVideo
 * and collects one list. Both searchItems and findMagnet try the stored mode and then modes 1 and
 * 5 when the auto setting is on, or only mode 1 when it is off. An explicit mode that returns a
 * usable result is saved under source 39.
 */
package dkc.video.services.tlook;

import android.content.Context;
import android.text.TextUtils;

import dkc.video.services.ServiceUtils;
import dkc.video.services.common.torrents.MagnetResult;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.TorrentVideo;
import dkc.video.services.tlook.converters.ClientConfig;
import dkc.video.parse.DateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import app.core.html.HtmlUtils;
import app.settings.AppSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Url;

public class TLookApi {
    /**
     * Gives out a client for each mode on demand. Each request asks it for one and creates the Api
     * from it.
     */
    private final TLookTorrentsProvider apiClient;
    /**
     * The context is held weakly. Once it is cleared, get() yields null, and that null is passed
     * as is to AppSettings.
     */
    private final WeakReference<Context> contextRef;

    /**
     * This address is also the default Referer and the provider's default URL.
     */
    private static String baseUrl = "https://torlook.info/";

    /**
     * The provider is built right away, so it reads its stored settings at construction time.
     */
    public TLookApi(Context context) {
        contextRef = new WeakReference<>(context);
        apiClient = new TLookTorrentsProvider(context);
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    private Observable<String> findMagnet(String title) {
        Observable<MagnetResult> r = requestMagnet(title, 0);

        // With the setting off, only mode 1 is tried, and the stored-mode request built above is
        // never subscribed. With it on, the stored mode runs first, then mode 1, then mode 5. Each
        // later request is subscribed only when the one before it errors, because the Observables
        // are lazy.
        if (!AppSettings.isAntizapretAuto(contextRef.get()))
            r = requestMagnet(title, 1);
        else
            r = r.onErrorResumeNext(requestMagnet(title, 1)).onErrorResumeNext(requestMagnet(title, 5));
        // Any error that remains becomes empty, and an empty stream becomes a result with an empty
        // magnet, which the flatMap turns back into nothing. The caller gets one magnet string, or
        // completion with no value, instead of a request error.
        return r.onErrorResumeNext(Observable.empty())
                .defaultIfEmpty(new MagnetResult("")).onErrorResumeNext(Observable.empty())
                .flatMap(new Function<MagnetResult, Observable<String>>() {
                    @Override
                    public Observable<String> apply(MagnetResult mr) {
                        if (mr == null || TextUtils.isEmpty(mr.getMagnet())) return Observable.empty();
                        return Observable.just(mr.getMagnet());
                    }
                });
    }

    /**
     * Builds the client when subscribed, not when called, so the stored mode is read only when
     * this request actually runs.
     */
    private Observable<MagnetResult> requestMagnet(String query, final int mode) {
        return Observable.fromCallable(new Callable<Api>() {
            @Override
            public Api call() throws Exception {
                int selection = mode;
                // Mode 0 means "use the stored parse mode". Any other value is used exactly as
                // given.
                if (selection == 0) {
                    selection = AppSettings.getParseMode(contextRef.get(), 39);
                }
                return apiClient.fetchForMode(selection, new ClientConfig()).create(Api.class);
            }
        }).flatMap(new Function<Api, ObservableSource<MagnetResult>>() {
            @Override
            public ObservableSource<MagnetResult> apply(Api service) throws Exception {
                return service.getMagnet(query);
            }
        }).flatMap(new Function<MagnetResult, ObservableSource<MagnetResult>>() {
            @Override
            public ObservableSource<MagnetResult> apply(MagnetResult result) throws Exception {
                // A missing or empty magnet is raised as an error so that the fallback chain moves
                // on to the next mode.
                if (result == null || TextUtils.isEmpty(result.getMagnet())) {
                    throw new Exception();
                }
                // Only explicit modes are saved. The stored mode is not written back to itself.
                if (mode != 0)
                    AppSettings.setParseMode(contextRef.get(), 39, mode);
                return Observable.just(result);
            }
        });
    }

    private Observable<TLItem> searchItems(String query, String sort) {
        // Only "date" or "size" (in any case) survive as sort values. Anything else, including
        // null, becomes empty; for example, "Seeds" gives "".
        sort = "date".equalsIgnoreCase(sort) || "size".equalsIgnoreCase(sort)
                ? sort : "";
        Observable<Torrents> r = requestTorrents(query, sort, 0);
        // This uses the same fallback order as findMagnet.
        if (!AppSettings.isAntizapretAuto(contextRef.get()))
            r = requestTorrents(query, sort, 1);
        else
            r = r.onErrorResumeNext(requestTorrents(query, sort, 1)).onErrorResumeNext(requestTorrents(query, sort, 5));

        // Falls back through the mirrors, ending with an empty result
        return r.onErrorResumeNext(Observable.empty())
                .defaultIfEmpty(new Torrents()).onErrorResumeNext(Observable.empty())
                .flatMap(new Function<Torrents, Observable<TLItem>>() {
                    @Override
                    public Observable<TLItem> apply(Torrents mr) {
                        if (mr == null) return Observable.empty();
                        // Flattens each response into its items, one by one.
                        return Observable.fromIterable(mr.getItems());
                    }
                });
    }

    private Observable<Torrents> requestTorrents(String query, String sort, final int mode) {
        return Observable.fromCallable(new Callable<Api>() {
            @Override
            public Api call() throws Exception {
                int selection = mode;
                if (selection == 0) {
                    selection = AppSettings.getParseMode(contextRef.get(), 39);
                }
                return apiClient.fetchForMode(selection, new ClientConfig()).create(Api.class);
            }
        }).flatMap(new Function<Api, ObservableSource<Torrents>>() {
            @Override
            public ObservableSource<Torrents> apply(Api service) throws Exception {
                return service.getTorrents(query, sort);
            }
        }).flatMap(new Function<Torrents, ObservableSource<Torrents>>() {
            @Override
            public ObservableSource<Torrents> apply(Torrents result) throws Exception {
                // An invalid response becomes an error, so searchItems tries the next mode.
                if (result == null || !result.isValid()) {
                    throw new Exception();
                }
                if (mode != 0)
                    AppSettings.setParseMode(contextRef.get(), 39, mode);
                return Observable.just(result);
            }
        });
    }

    /**
     * Film queries lead with the first year when it is known. The cleaned original name
     * comes before the local name, which is always added. If cleaning leaves them unchanged, year
     * 1999, "The Matrix" and "Матрица" give "1999 The Matrix Матрица".
     */
    public Observable<List<TorrentVideo>> searchFilm(final Film film, boolean isSeries, String sort) {
        List<String> queryWords = new ArrayList<>();
        // The year is left out for series, and a year of zero or less counts as unknown.
        if (!isSeries && film.getFirstYear() > 0)
            queryWords.add(Integer.toString(film.getFirstYear()));
        String originalName = ServiceUtils.cleanName(film.getOriginalName());
        if (!TextUtils.isEmpty(originalName))
            queryWords.add(originalName);
        // The local name is added even when cleaning leaves it empty. That case leaves a trailing
        // space in the joined query.
        queryWords.add(ServiceUtils.cleanName(film.getName()));
        String query = TextUtils.join(" ", queryWords);
        // Film searches always apply the format filter.
        return searchTorrents(query, sort, true);
    }

    /**
     * An empty URL completes with nothing. A string starting with "magnet" is returned as is.
     * Anything else is fetched as a page that is expected to carry a magnet.
     */
    public Observable<String> resolveMagnet(String url) {
        if (TextUtils.isEmpty(url)) return Observable.empty();
        if (url.startsWith("magnet")) {
            return Observable.just(url);
        }
        return findMagnet(url);
    }

    /**
     * Emits one list of matches when the search completes, and the list is empty if nothing
     * passes.
     */
    public Observable<List<TorrentVideo>> searchTorrents(final String query, String sort, final boolean filterFormats) {
        String normalizedQuery = ServiceUtils.normalizeQuery(query);
        // Words are split on single spaces and lower-cased, and empty pieces from repeated spaces
        // are skipped. A word with at least one Cyrillic letter goes to the Ru list, and any other
        // word goes to the En list. For example, "Matrix Матрица 1999" gives En [matrix, 1999] and
        // Ru [матрица].
        String[] queryWords = normalizedQuery.split(" ");
        final List<String> queryWordsRu = new ArrayList<>();
        final List<String> queryWordsEn = new ArrayList<>();
        for (String w : queryWords) {
            w = w.toLowerCase().trim();
            if (TextUtils.isEmpty(w)) continue;
            boolean isRu = false;
            for (int i = 0; i < w.length(); i++) {
                if (Character.UnicodeBlock.of(w.charAt(i)).equals(Character.UnicodeBlock.CYRILLIC)) {
                    isRu = true;
                    break;
                }
            }
            if (isRu)
                queryWordsRu.add(w);
            else
                queryWordsEn.add(w);
        }
        // The search runs with the normalized query, not the raw one.
        return searchItems(normalizedQuery, sort)
                .filter(new Predicate<TLItem>() {
                    @Override
                    public boolean test(TLItem item) {
                        if (item == null || TextUtils.isEmpty(item.getTitle())) return false;
                        // Items from source 3510 with no magnet take their page URL as the magnet,
                        // which lets them pass the magnet checks below. This changes the item
                        // itself.
                        if (item.getSourceId() == 3510 && TextUtils.isEmpty(item.getTMagnet())) {
                            item.setTMagnet(item.getUrl());
                        }

                        // Every En word must appear as a substring of the lower-cased title. For
                        // example, "1999" also matches inside a longer number such as "19990".
                        for (String text : queryWordsEn) {
                            if (!item.getTitle().toLowerCase().contains(text)) return false;
                        }

                        // These sources are not checked against the Cyrillic query words
                        if (item.getSourceId() == 3912
                                || item.getSourceId() == 3914
                                || item.getSourceId() == 3915
                                || item.getSourceId() == 3913)
                            return !TextUtils.isEmpty(item.getId()) &&
                                    !TextUtils.isEmpty(item.getTMagnet());

                        // All remaining sources must also contain every Ru word.
                        for (String text : queryWordsRu) {
                            if (!item.getTitle().toLowerCase().contains(text)) return false;
                        }

                        // Items with no id or no magnet are dropped.
                        return !TextUtils.isEmpty(item.getId()) &&
                                !TextUtils.isEmpty(item.getTMagnet());
                    }
                })
                .map(new Function<TLItem, TorrentVideo>() {
                    @Override
                    public TorrentVideo apply(TLItem item) {
                        // The title is cleaned of HTML, and the date is parsed only when present,
                        // so updated stays unset otherwise.
                        TorrentVideo tv = new TorrentVideo();
                        tv.setId(item.getId());
                        tv.setSize(item.getTSize());
                        tv.setSeeders(item.getTSeed());
                        tv.setLeachers(item.getTLeech());
                        tv.setInfoUrl(item.getUrl());
                        tv.setSourceId(item.getSourceId());
                        tv.setMagnet(item.getTMagnet());
                        tv.setTitle(HtmlUtils.cleanTitle(item.getTitle()));
                        if (!TextUtils.isEmpty(item.getTDate()))
                            tv.setUpdated(DateUtils.parseDateDefault(item.getTDate()));
                        return tv;
                    }
                })
                .filter(new Predicate<TorrentVideo>() {
                    @Override
                    public boolean test(TorrentVideo tv) throws Exception {
                        if (TextUtils.isEmpty(tv.getMagnet())) return false;
                        // Titles containing mp3, flac, pdf or fb2 anywhere, even inside a longer
                        // word, are dropped only when filterFormats is set and the video has a
                        // title.
                        if (!filterFormats || TextUtils.isEmpty(tv.getTitle())) return true;
                        //skip by formats
                        if (tv.getTitle().toLowerCase().contains("mp3")) return false;
                        if (tv.getTitle().toLowerCase().contains("flac")) return false;
                        if (tv.getTitle().toLowerCase().contains("pdf")) return false;
                        if (tv.getTitle().toLowerCase().contains("fb2")) return false;
                        return true;
                    }
                }).toList()
                .toObservable();
    }

    /**
     * Both calls send the X-Requested-With header.
     */
    public interface Api {
        /**
         * Query and sort fill path segments relative to the client's base URL, so an empty sort
         * leaves a trailing slash.
         */
        @GET("{query}/{sort}")
        @Headers("X-Requested-With: XMLHttpRequest")
        Observable<Torrents> getTorrents(@Path("query") String query, @Path("sort") String sort);

        /**
         * An absolute link replaces the base URL for this call.
         */
        @GET
        @Headers("X-Requested-With: XMLHttpRequest")
        Observable<MagnetResult> getMagnet(@Url String link);
    }

}

/*
 * Finds titles on the site and turns their player pages into playable items. search queries the
 * movie or series listing and keeps exact normalised-name matches that have a URL. getVideo and
 * getSeasonTranslation take a page URL and both go through loadFolders, which fetches the page's
 * folder list; each folder's file is then resolved against the page URL. getVideo expands each
 * file into a stream list through M3U8Api, while getSeasonTranslation builds an episode list for
 * the matching season without fetching the playlists. All URLs derive from the static domain,
 * which loadDomain may replace from settings.
 */
package dkc.video.services.namba;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppSettings;
import app.video.network.SafeHttpClient;
import dkc.video.services.ServiceUtils;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.m3u8.HLSVideoStream;
import dkc.video.services.m3u8.M3U8Api;
import dkc.video.services.namba.converters.NambaConverterFactory;
import dkc.video.services.namba.converters.SearchItem;
import dkc.video.services.namba.converters.SearchResults;
import dkc.video.services.playerjs.PJFolder;
import dkc.video.services.tortuga.Folders;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class NambaMoviesService {

    /**
     * Mutable and shared by every instance and by the converters, which read it through
     * getBaseUrl; loadDomain overwrites it.
     */
    public static String domain = "nm1.world";

    /**
     * Captures the digits that follow "ies/", so both "/movies/123" and "/series/45" yield their
     * number; only the first match is used.
     */
    private static Pattern idPattern = Pattern.compile("ies\\/(\\d+)", Pattern.DOTALL);
    private final M3U8Api m3u8Api;
    private final NambaClient client;

    public NambaMoviesService(Context context) {
        client = new NambaClient(context);
        m3u8Api = new M3U8Api(true);
    }

    /**
     * Fetches the page at urlString, resolved against the base URL, and emits each item of the
     * Folders parsed from it, or nothing when the URL has no id or cannot be resolved.
     */
    private Observable<PJFolder> loadFolders(final String urlString) {
        final String id = extractId(urlString);
        // resolve keeps an absolute urlString as it is and makes a relative one absolute; it
        // returns null for a link it cannot parse, which the next check catches.
        final HttpUrl base = HttpUrl.parse(getBaseUrl()).resolve(urlString);
        if (TextUtils.isEmpty(id) || base == null)
            return Observable.empty();
        // Builds its Retrofit from a new SafeHttpClient rather than this instance's NambaClient,
        // with the same converter factory so the Folders response is parsed.
        final Api api = new SafeHttpClient()
                .buildRetrofit(getBaseUrl(), new NambaConverterFactory(), 2)
                .create(Api.class);
        return api.embed(base).flatMap(new Function<Folders, ObservableSource<PJFolder>>() {
            @Override
            public ObservableSource<PJFolder> apply(Folders folders) throws Exception {
                return Observable.fromIterable(folders.getItems());
            }
        });
    }

    /**
     * Returns the first number captured by idPattern, or null for a null, empty or non-matching
     * string; the search converter also uses it to fill SearchItem ids.
     */
    public static String extractId(String string) {
        if (!TextUtils.isEmpty(string)) {
            final Matcher matcher = idPattern.matcher(string);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    public static String getBaseUrl() {
        return "https://" + domain + "/";
    }

    /**
     * Takes the configured source URL for this source if one is set, keeping the current domain as
     * the default; a null context leaves the domain unchanged.
     */
    public static void loadDomain(Context context) {
        if (context == null) return;
        domain = AppSettings.getSourceUrlOrDefault(context, "namba", domain);
    }

    /**
     * Emits one Video for each folder whose file resolves and yields at least one stream; folders
     * are handled independently, so one page can produce several Videos that share the same id.
     */
    public Observable<Video> getVideo(final String urlString) {
        final String id = extractId(urlString);
        final HttpUrl base = HttpUrl.parse(getBaseUrl()).resolve(urlString);
        return loadFolders(base.toString()).flatMap(new Function<PJFolder, ObservableSource<Video>>() {
            @Override
            public ObservableSource<Video> apply(final PJFolder folder) throws Exception {
                if (!TextUtils.isEmpty(folder.file)) {
                    // Resolving against the page URL lets a folder file be absolute, root-relative
                    // or relative to the page.
                    final HttpUrl fileUrl = base.resolve(folder.file);
                    if (fileUrl != null) {
                        return m3u8Api.getStreams(fileUrl.toString()).flatMap(new Function<List<VideoStream>, ObservableSource<Video>>() {
                            @Override
                            public ObservableSource<Video> apply(List<VideoStream> streams) throws Exception {
                                if (streams != null && streams.size() > 0) {
                                    final Video video = new Video();
                                    // For a page id of 123 this gives "43_123".
                                    video.setId(String.format("%d_%s", 43, id));
                                    video.setSourceId(43);
                                    video.setStreams(streams);
                                    video.setTitle(folder.title);
                                    return Observable.just(video);
                                }
                                return Observable.empty();
                            }
                        });
                    }
                }
                return Observable.empty();
            }
        });
    }

    /**
     * Emits a SeasonTranslation for each top-level folder that names the requested season and
     * whose nested folders hold at least one resolvable file; each such nested file becomes one
     * item carrying a single HLS stream built from its URL.
     */
    public Observable<SeasonTranslation> getSeasonTranslation(final Film film, final String urlString, final int season) {
        final String showId = extractId(urlString);
        final HttpUrl base = HttpUrl.parse(getBaseUrl()).resolve(urlString);
        return loadFolders(base.toString()).flatMap(new Function<PJFolder, ObservableSource<SeasonTranslation>>() {
            @Override
            public ObservableSource<SeasonTranslation> apply(final PJFolder folder) throws Exception {
                // getSeasonNum reads the title first and uses the comment only when the title is
                // empty; a folder titled "2" or containing "Сезон 2" matches season 2.
                if (folder.getSeasonNum() == season && folder.folder != null && folder.folder.size() > 0) {
                    final SeasonTranslation translation = new SeasonTranslation();
                    translation.setSourceId(43);
                    translation.setTitle(film.getName());
                    translation.setId(String.format("%d_%s", 43, showId));
                    translation.setShowId(showId);
                    translation.setSeason(season);
                    for (PJFolder f : folder.folder) {
                        if (!TextUtils.isEmpty(f.file)) {
                            final HttpUrl fileUrl = base.resolve(f.file);
                            if (fileUrl != null) {
                                Video v;
                                // Entries with a recognised episode number become Episodes tied to
                                // the translation id; the others become a plain Video titled from
                                // the entry.
                                if (f.getEpisodeNum() > 0) {
                                    final Episode episode = new Episode();
                                    v = episode;
                                    episode.setEpisode(f.getEpisodeNum());
                                    episode.setSeason(season);
                                    episode.setTranslationId(translation.getId());
                                } else {
                                    v = new Video();
                                    v.setTitle(f.title);
                                }
                                v.setSourceId(translation.getSourceId());
                                // For translation "43_123", season 2 and entry title "E5" this
                                // gives "43_123_2_E5", so entries with the same title get the same
                                // id.
                                v.setId(String.format("%s_%d_%s", translation.getId(), season, f.title));
                                final HLSVideoStream hlsStream = new HLSVideoStream(fileUrl.toString());
                                hlsStream.setAuto(true);
                                v.getStreams().add(hlsStream);
                                translation.getEpisodes().add(v);
                            }
                        }
                    }
                    // A season folder whose entries all lack a resolvable file yields nothing, and
                    // the total is the number of items added above.
                    if (translation.getEpisodes().size() > 0) {
                        translation.setTotalEpisodes(translation.getEpisodes().size());
                        return Observable.just(translation);
                    }
                }
                return Observable.empty();
            }
        });
    }

    /**
     * Searches by the normalised film name and keeps rows whose normalised title equals it,
     * ignoring case, and which have a URL. A query that KPUrlUtils does not accept as a film id
     * ends the search before any request.
     */
    public Observable<SearchItem> search(final String query, final Film film, final boolean isSeries) {
        if (!KPUrlUtils.isValidFilmId(query))
            return Observable.empty();

        // The same normalised name is sent as the query and compared with each result title below,
        // so a result survives only if its title normalises to the same string.
        final String name = ServiceUtils.normalizeName(film.getName());
        final Api api = client.getRetrofit().create(Api.class);
        // Series and movies use separate listing endpoints with different query parameter names.
        Observable<SearchResults> request = isSeries
                ? api.searchSeries(name)
                : api.searchMovies(name);

        return request
                .flatMap(new Function<SearchResults, ObservableSource<SearchItem>>() {
                    @Override
                    public ObservableSource<SearchItem> apply(SearchResults searchItems) throws Exception {
                        // A null or empty parse ends the stream without an error.
                        if (searchItems != null && searchItems.size() > 0) {
                            return Observable.fromIterable(searchItems.getItems());
                        } else return Observable.empty();
                    }
                })
                .filter(new Predicate<SearchItem>() {
                    @Override
                    public boolean test(SearchItem item) throws Exception {
                        // Rows that the converter parsed without a link have a null URL and are
                        // dropped here, even when their title matches.
                        return name.equalsIgnoreCase(ServiceUtils.normalizeName(item.getTitle()))
                                && !TextUtils.isEmpty(item.getUrl());
                    }
                });
    }

    public interface Api {
        /**
         * Takes a full HttpUrl, so the request goes to whatever host the resolved page URL names
         * rather than only the base URL.
         */
        @GET
        Observable<Folders> embed(@Url HttpUrl url);

        /**
         * The fixed utf8 and commit parameters go with every search, and Retrofit appends the name
         * as movie_search or series_search.
         */
        @GET("movies?utf8=✓&commit=Найти")
        Observable<SearchResults> searchMovies(@Query("movie_search") String query);

        @GET("series?utf8=✓&commit=Найти")
        Observable<SearchResults> searchSeries(@Query("series_search") String query);
    }
}

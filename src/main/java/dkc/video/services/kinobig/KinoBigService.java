/*
 * Searches a site through form posts and loads a film page. It then calls an ajax endpoint with
 * the film's numeric id and turns the answer into either season translations with episodes or
 * single videos with selected streams. The host and ajax page name live in static fields shared by
 * every instance. init overwrites them from app settings and remote config, and baseUrl reads
 * domain on each call, so requests made after init go to the configured host. Each request builds
 * a fresh Retrofit client. getTranslations, getVideo and findFilm turn failures into an empty
 * stream, while search passes errors on.
 */
package dkc.video.services.kinobig;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppSettings;

import com.peldavel.conf.AppConfig;

import app.video.network.SafeHttpClient;
import app.video.network.UserAgent;
import dkc.video.services.ServiceUtils;
import dkc.video.services.ServiceUtils;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.FLFileItem;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.SearchResults;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.kinobig.converter.KinoBigConverterFactory;
import dkc.video.services.kinokong.KinoKongUtils;
import dkc.video.services.playerjs.PlayerJSUtils;
import dkc.video.services.streams.StreamSelector;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public class KinoBigService {
    public static String defaultDomain = "kinolox.com";
    private static String ajaxPage = "dle_guesttt.php";

    /**
     * Host used by every request. It starts as defaultDomain and init replaces it.
     */
    public static String domain = defaultDomain;
    public static String baseUrl() {
        return "http://" + domain + "/";
    }

    /**
     * Matches only lowercase hosts beginning with "kino", then one lowercase path segment, then
     * digits followed by a dash. For a path like /films/1234-some-title, group 1 is "1234".
     */
    private static Pattern urlIdPattern = Pattern.compile("kino[a-z0-9_\\.-]*\\.[a-z\\.]+\\/[a-z0-9_-]+\\/(\\d+)-", Pattern.DOTALL);

    /**
     * Every call sends the User-Agent header explicitly. The two ajax calls also send the site
     * root as Referer and take the page name as a path segment.
     */
    public interface API {
        @POST("index.php?do=search")
        @FormUrlEncoded
        Observable<SearchResults> search(@FieldMap Map<String, String> params, @Field(value = "story", encoded = true) String title, @Header("User-Agent") String userAgent);

        @GET
        Observable<FilmInfo> filmInfo(@Url HttpUrl url, @Header("User-Agent") String userAgent);

        @POST("engine/ajax/{url}")
        @FormUrlEncoded
        Observable<FolderResponse> showVideo(@Field("news_id") String source, @Path("url") String ajaxPage, @Header("User-Agent") String userAgent, @Header("Referer") String referer);

        @POST("engine/ajax/{url}")
        @FormUrlEncoded
        Observable<FilmVideoResponse> filmVideo(@Field("news_id") String source, @Path("url") String ajaxPage, @Header("User-Agent") String userAgent, @Header("Referer") String referer);
    }

    /**
     * Returns the numeric film id from a film page URL, or null when url is empty or does not
     * match urlIdPattern.
     */
    public static String extractFilmId(String url) {
        if (!TextUtils.isEmpty(url)) {
            Matcher matcher = urlIdPattern.matcher(url);
            if (matcher.find()) return matcher.group(1);
        }
        return null;
    }

    /**
     * Emits nothing, rather than an error, when the url is empty, carries no film id or cannot be
     * parsed against domain. Otherwise it fetches the page and sets the id taken from the URL on
     * the parsed FilmInfo, because the later ajax calls send info.getId() as news_id.
     */
    private Observable<FilmInfo> loadFilmInfo(String url) {
        if (TextUtils.isEmpty(url)) return Observable.empty();
        final String filmId = extractFilmId(url);
        if (TextUtils.isEmpty(filmId)) return Observable.empty();
        HttpUrl filmUrl = ServiceUtils.parseUrl(url, domain);
        if (filmUrl == null) return Observable.empty();
        return new SafeHttpClient().buildRetrofit(baseUrl(), new KinoBigConverterFactory(), 2).create(API.class)
                .filmInfo(filmUrl, UserAgent.DEFAULT.getValue())
                .map(new Function<FilmInfo, FilmInfo>() {
                    @Override
                    public FilmInfo apply(FilmInfo film) throws Exception {
                        return withFilmId(film);
                    }

                    public FilmInfo withFilmId(FilmInfo film) {
                        film.setId(filmId);
                        return film;
                    }
                });
    }

    /**
     * The title is percent-encoded in windows-1251 and passed with encoded = true, so Retrofit
     * sends it as it stands. The fixed do and subaction fields select the search action.
     */
    public Observable<SearchResults> search(String query) {
        if (TextUtils.isEmpty(query)) return Observable.empty();
        Map<String, String> params = new HashMap<>();
        params.put("do", "search");
        params.put("subaction", "search");
        try {
            query = URLEncoder.encode(query, "windows-1251");
        } catch (UnsupportedEncodingException e1) {
            // the query is sent unencoded
        }

        return new SafeHttpClient().buildRetrofit(baseUrl(), new KinoBigConverterFactory(), 2)
                .create(API.class).search(params, query, UserAgent.DEFAULT.getValue());
    }

    /**
     * Folders are walked by position, and that position is built into each translation id, so ids
     * stay the same only while the server returns folders in the same order. A folder with files
     * gives one translation; otherwise each of its playlists gives one, and a folder with neither
     * is skipped. Any error along the chain ends the stream empty.
     */
    public Observable<SeasonTranslation> getTranslations(final String url) {
        return loadFilmInfo(url)
                .flatMap(new Function<FilmInfo, Observable<SeasonTranslation>>() {
                    @Override
                    public Observable<SeasonTranslation> apply(final FilmInfo info) throws Exception {
                        return new SafeHttpClient().buildRetrofit(baseUrl(), new KinoBigConverterFactory(), 2)
                                .create(API.class)
                                .showVideo(info.getId(), ajaxPage, UserAgent.DEFAULT.getValue(), baseUrl())
                                .flatMap(new Function<FolderResponse, Observable<SeasonTranslation>>() {
                                    @Override
                                    public Observable<SeasonTranslation> apply(FolderResponse response) throws Exception {
                                        List<SeasonTranslation> result = new ArrayList<>();
                                        if (response != null && response.getFolders() != null) {
                                            for (int i = 0; i < response.getFolders().size(); i++) {
                                                VidFolder folder = response.getFolders().get(i);
                                                if (folder.folder != null && folder.folder.length > 0) {
                                                    result.add(buildFolderTranslation(i, folder, info));
                                                } else if (folder.playlist != null && folder.playlist.length > 0) {
                                                    for (VidFolder.Playlist playlist : folder.playlist)  {
                                                        result.add(buildPlaylistTranslation(i, folder, playlist, info));
                                                    }
                                                }
                                            }
                                        }
                                        return Observable.fromIterable(result);
                                    }
                                });
                    }
                }).onErrorResumeNext(Observable.<SeasonTranslation>empty());
    }

    /**
     * Each item of the ajax response becomes one Video. It gets the film id, streams chosen by
     * StreamSelector in default mode, the film title, and as subtitle the item comment or else the
     * film subtitle.
     */
    public Observable<Video> getVideo(final String url) {
        return loadFilmInfo(url)
                .flatMap(new Function<FilmInfo, Observable<Video>>() {
                    @Override
                    public Observable<Video> apply(final FilmInfo info) throws Exception {
                        return new SafeHttpClient().buildRetrofit(baseUrl(), new KinoBigConverterFactory(), 2)
                                .create(API.class)
                                .filmVideo(info.getId(), ajaxPage, UserAgent.DEFAULT.getValue(), baseUrl())
                                .flatMap(new Function<FilmVideoResponse, Observable<FLFileItem>>() {
                                    @Override
                                    public Observable<FLFileItem> apply(FilmVideoResponse response) throws Exception {
                                        // A response without items emits nothing, so the caller
                                        // gets an empty stream.
                                        if (response.getItems() == null) return Observable.empty();
                                        return Observable.fromIterable(response.getItems());
                                    }
                                }).map(new Function<FLFileItem, Video>() {
                                               @Override
                                               public Video apply(FLFileItem item) {
                                                   Video video = new Video();
                                                   video.setId(info.getId());
                                                   video.setSourceId(12);
                                                   video.getStreams().addAll(StreamSelector.selectStreams(item.getStreams(info.getId()), StreamSelector.MODE_DEFAULT));
                                                   video.setTitle(info.getTitle());
                                                   if (!TextUtils.isEmpty(item.comment))
                                                       video.setSubtitle(item.comment);
                                                   else if (!TextUtils.isEmpty(info.getSubtitle()))
                                                       video.setSubtitle(info.getSubtitle());
                                                   return video;
                                               }
                                           }
                                );
                    }
                }).onErrorResumeNext(Observable.<Video>empty());
    }


    /**
     * Must run before requests for the configured host and ajax page to take effect. A null
     * context leaves both static fields unchanged.
     */
    public static void init(Context context) {
        if (context == null) return;
        domain = AppSettings.getRegionalUrl(context, domain, "kinobig", "kinobig_ru");
        ajaxPage = AppConfig.getString(context, "klox_ajax", "djtnehbd.php");
    }


    /**
     * Emits the first search result that has the same first year and whose title
     * ServiceUtils.matchesTitle accepts against the target's full name. Invalid targets and search
     * errors give an empty stream.
     */
    public Observable<Film> findFilm(final Film target) {
        if (target == null || !target.isValid()) return Observable.empty();
        final String query = ServiceUtils.normalizeTitle(target.getName());
        return search(query).onErrorResumeNext(Observable.<SearchResults>empty())
                .flatMap(new Function<SearchResults, Observable<Film>>() {
                    @Override
                    public Observable<Film> apply(SearchResults results) throws Exception {
                        if (results != null) {
                            for (Film film : results.getItems()) {
                                if (film.getFirstYear() == target.getFirstYear() && ServiceUtils.matchesTitle(film, target.getFullName()))
                                    return Observable.just(film);
                            }
                        }
                        return Observable.empty();
                    }
                });
    }

    /**
     * Season comes from the number parsed from the playlist title, then from the film page's
     * season, then defaults to 1. For example, a title without a number on a page with season 2
     * gives season 2. The id joins film id, folder index and season with '#', such as "123#0#2",
     * and each episode id starts with it.
     */
    private SeasonTranslation buildPlaylistTranslation(int index, final VidFolder item, VidFolder.Playlist playlist, final FilmInfo info) {
        int season = KinoKongUtils.parseNumber(playlist.getTitle());
        if (season <= 0 && info.getSeason() > 0) season = info.getSeason();
        if (season <= 0) season = 1;
        SeasonTranslation translation = new SeasonTranslation();
        translation.setSourceId(12);
        translation.setSubtitle(info.getTitle());
        if (!TextUtils.isEmpty(item.getTitle())) {
            translation.setTitle(item.getTitle());
        }

        translation.setSeason(season);
        translation.setShowId(info.getId());
        translation.setId(info.getId() + "#" + index + "#" + season);
        for (VidFolder.VidFile vidFile : playlist.playlist) {
            Episode episode = buildEpisode(translation, vidFile);
            translation.getEpisodes().add(episode);
        }

        translation.setTotalEpisodes(translation.getEpisodes().size());

        return translation;
    }

    /**
     * Season starts at 1 and takes the page's season when positive. For folders after the first,
     * it then takes the number parsed from the folder title when that number is zero or more. With
     * page season 0, folder 0 stays season 1 whatever its title, while folder 1 gets 3 if
     * parseNumber reads 3 from its title. The episode count equals the number of files in folder.
     */
    private SeasonTranslation buildFolderTranslation(int index, final VidFolder item, final FilmInfo info) {
        int season = 1;
        if (info.getSeason() > 0) season = info.getSeason();

        SeasonTranslation translation = new SeasonTranslation();
        translation.setSourceId(12);
        translation.setSubtitle(info.getTitle());
        if (!TextUtils.isEmpty(item.getTitle())) {
            translation.setTitle(item.getTitle());
            if (index > 0) {
                int aSeason = KinoKongUtils.parseNumber(item.getTitle());
                if (aSeason >= 0) season = aSeason;
            }
        }

        translation.setSeason(season);
        translation.setShowId(info.getId());
        translation.setId(info.getId() + "#" + index + "#" + season);
        for (VidFolder.VidFile vidFile : item.folder) {
            Episode episode = buildEpisode(translation, vidFile);
            translation.getEpisodes().add(episode);
        }

        translation.setTotalEpisodes(translation.getEpisodes().size());

        return translation;

    }

    /**
     * The episode number is set only when the number parsed from the file title is positive;
     * otherwise Episode keeps its default. The id is the translation id with the raw title
     * appended, so two files with the same title in one translation share an id.
     */
    private Episode buildEpisode(final SeasonTranslation translation, final VidFolder.VidFile item) {
        int episodeNumber = KinoKongUtils.parseNumber(item.title);
        Episode episode = new Episode();
        episode.setSeason(translation.getSeason());
        if (episodeNumber > 0)
            episode.setEpisode(episodeNumber);
        episode.setSourceId(translation.getSourceId());
        episode.setTranslationId(translation.getId());
        episode.setId(translation.getId() + item.title);
        // Streams parsed from the file string are keyed by the episode id and selected with
        // MODE_DEFAULT.
        episode.getStreams().addAll(StreamSelector.selectStreams(PlayerJSUtils.parseStreamList(item.file, episode.getId()), StreamSelector.MODE_DEFAULT));
        return episode;
    }
}

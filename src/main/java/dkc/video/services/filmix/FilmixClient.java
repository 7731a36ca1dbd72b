/*
 * Fetches catalog data from one video site as RxJava Observables: category and filtered lists,
 * new, viewing and popular titles, search, suggestions, film details, persons and a health check.
 * Most public methods first ask the injected FXVidApi and use switchIfEmpty to fall back to FXApi,
 * a Retrofit interface built per call from FilmixHttpClient against the site base that
 * FilmixUtils.getSiteUrl() returns. Fallback chains mostly turn errors into
 * onErrorResumeNext(Observable.empty()), so a failure usually looks like no result. Film details
 * are then enriched with VBDbClient references and, for serials, with the newest season and
 * episode from two episode endpoints.
 */
package dkc.video.services.filmix;

import android.content.Context;
import android.text.TextUtils;

import com.peldavel.conf.AppConfig;

import dkc.video.services.entities.FilmsPageable;
import dkc.video.services.entities.Person;
import dkc.video.services.entities.ShowStatus;
import dkc.video.services.filmix.converters.PersonSearchConverter;
import dkc.video.services.filmix.model.APIResponse;
import dkc.video.services.filmix.model.Frames;
import dkc.video.services.filmix.model.ItemsList;
import dkc.video.services.filmix.model.PersonsList;
import dkc.video.services.filmix.model.PersonsSearchResponse;
import dkc.video.services.filmix.model.Popular;
import dkc.video.services.filmix.model.Status;
import dkc.video.services.filmix.model.vidapi.FilmixFilmDetailsA;
import dkc.video.services.filmix.network.FilmixHttpClient;
import dkc.video.services.vbdb.Refs;
import dkc.video.services.vbdb.RefsApplier;
import dkc.video.services.vbdb.VBDbClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * Holds only two fields: a weak Context reference used whenever a FilmixHttpClient or VBDbClient
 * is built, and the FXVidApi tried first by most public methods.
 */
public class FilmixClient {

    public interface FXApi {

        /**
         * Form POST of the post id and page number; loadEpisodesStatus always asks for page 1.
         */
        @FormUrlEncoded
        @retrofit2.http.Headers("X-Requested-With:XMLHttpRequest")
        @POST("api/episodes/get")
        Observable<APIResponse<FXEpisodesInfo>> getEpisodesDates(@retrofit2.http.Field("post_id") String id,
                                                          @retrofit2.http.Field("page") int page
        );

        /**
         * Returns the suggestion array for a search word; searchSuggestions drops null or empty
         * arrays.
         */
        @retrofit2.http.GET("api/v2/suggestions")
        @retrofit2.http.Headers("X-Requested-With:XMLHttpRequest")
        Observable<FXSuggestItem[]> suggestAsync(
                @retrofit2.http.Query("search_word") String query
        );

        /**
         * Returns the raw page body as a String; searchFilms ignores the body and only waits for
         * this request to finish.
         */
        @retrofit2.http.GET("search/{query}")
        Observable<String> simpleSearch(
                @Path("query") String query
        );

        /**
         * Form POST whose fields come entirely from the caller's map, as built by searchFilms and
         * searchByYear.
         */
        @FormUrlEncoded
        @retrofit2.http.Headers("X-Requested-With:XMLHttpRequest")
        @POST("engine/ajax/sphinx_search.php")
        Observable<ItemsList> search(
                @FieldMap Map<String, String> parameters
        );

        /**
         * Retrofit omits a query parameter whose value is null, so cstart is left off when
         * loadNewItems passes a null page.
         */
        @retrofit2.http.GET("loader.php")
        @retrofit2.http.Headers("X-Requested-With:XMLHttpRequest")
        Observable<ItemsList> newItems(@retrofit2.http.Query("requested_url") String q,
                                @retrofit2.http.Query("cstart") String cstart,
                                @Header("Referer") String referer
        );

        /**
         * Takes an absolute URL; loadNowViewing passes the site base as the Referer.
         */
        @retrofit2.http.GET
        Observable<ItemsList> nowViewing(
                @Url HttpUrl url,
                @Header("Referer") String referer
        );

        /**
         * Fetches a details page by absolute URL; loadDetails may clear the trailer on the result.
         */
        @retrofit2.http.GET
        Observable<FilmixFilmDetails> details(
                @Url HttpUrl url
        );

        /**
         * Plain GET of an absolute list page; loadList calls it for page 1 with the same URL as
         * target and Referer.
         */
        @retrofit2.http.GET
        Observable<ItemsList> list(
                @Url String url,
                @Header("Referer") String referer
        );

        /**
         * Paged form of the list request, used by loadList only for pages above 1, with cstart
         * holding the page number.
         */
        @retrofit2.http.GET("loader.php")
        @retrofit2.http.Headers("X-Requested-With:XMLHttpRequest")
        Observable<ItemsList> list(@retrofit2.http.Query("do") String doAction,
                            @retrofit2.http.Query("category") String category,
                            @retrofit2.http.Query("requested_url") String requestedUrl,
                            @retrofit2.http.Query("cstart") int cstart,
                            @Header("Referer") String referer
        );

        /**
         * POST to an absolute list URL with sort fields as a form body; loadList sends it after
         * the first-page GET.
         */
        @FormUrlEncoded
        @POST
        Observable<ItemsList> list(
                @Url String url,
                @Header("Referer") String referer,
                @FieldMap Map<String, String> parameters
        );

        /**
         * "./" resolves to the directory of the base URL, so this fetches the site's base page.
         */
        @retrofit2.http.GET("./")
        Observable<Popular> popular();

        /**
         * The id is inserted as a path segment, which Retrofit URL-encodes by default.
         */
        @retrofit2.http.GET("play/{id}")
        Observable<Player> video(
                @Path("id") String id,
                @Header("Referer") String referer
        );

        @retrofit2.http.GET("vid/{id}/frames")
        Observable<Frames> frames(
                @Path("id") String id
        );

        @retrofit2.http.GET("vid/{id}-hd.html")
        Observable<FilmixFilmDetails> detailsById(
                @Path("id") String id
        );

        /**
         * Returns every known episode update for a post; loadUpdateStatus picks the newest season
         * and episode from it.
         */
        @FormUrlEncoded
        @retrofit2.http.Headers("X-Requested-With:XMLHttpRequest")
        @POST("api/movies/get_episodes")
        Observable<APIResponse<FXEpisodeUpdate[]>> getEpisodes(
                @retrofit2.http.Field("post_id") String postId
        );

        /**
         * loadPerson lowercases the id before it reaches this path.
         */
        @retrofit2.http.GET("person/{id}")
        Observable<Person> person(@Path("id") String id);

        /**
         * Only checkHealth calls this, on a client built for the URL being checked.
         */
        @retrofit2.http.GET("healthz.html")
        Observable<Status> healthz();

        /**
         * searchPersons reads the type and error fields of the response.
         */
        @FormUrlEncoded
        @retrofit2.http.Headers("X-Requested-With:XMLHttpRequest")
        @POST("engine/ajax/persones_search.php")
        Observable<PersonsSearchResponse> personsSearch(@retrofit2.http.Field("searchStr") String query);

        /**
         * The boxed Boolean lets the caller pass null, in which case Retrofit leaves the showfull
         * field out of the form.
         */
        @FormUrlEncoded
        @retrofit2.http.Headers("X-Requested-With:XMLHttpRequest")
        @POST("api/movies/player_data")
        Observable<APIResponse<FilmixPlayerData>> playerData(
                @retrofit2.http.Field("post_id") String postId,
                @retrofit2.http.Field("showfull") Boolean quality,
                @Header("Referer") String referer
        );
    }

    /**
     * A null URL, or an https URL together with okhttp, returns Observable.empty() without making any
     * request.
     */
    public static Observable<Status> checkHealth(Context context, HttpUrl url, boolean okhttp) {
        if (url == null) return Observable.empty();
        if ("https".equalsIgnoreCase(url.scheme()) && okhttp)
            return Observable.empty();
        // A one-off client is built with the given URL as base, so the check hits that host rather
        // than the current site base.
        FXApi client =
                new FilmixHttpClient(context, url.toString(), okhttp, false).createService(false).create(FXApi.class);
        // Any failure ends as empty, so callers cannot tell an unreachable host from one that was
        // skipped.
        return client.healthz().onErrorResumeNext(Observable.empty());
    }

    /**
     * Maps a list type to a section code, ignoring case; a null or unknown type gives "", which
     * callers treat as no section. For example "Films" and "filmy" both give "s999", and
     * "multserialy" gives "s93".
     */
    public static String getSectionCode(String type) {
        String section = "";
        if ("serialy".equalsIgnoreCase(type)
                || "serials".equalsIgnoreCase(type)
        ) {
            section = "s7";
        } else if ("filmy".equalsIgnoreCase(type)
                || "films".equalsIgnoreCase(type)
        ) {
            section = "s999";
        } else if ("multfilmy".equalsIgnoreCase(type)
                || "multfilms".equalsIgnoreCase(type)
        ) {
            section = "s14";
        } else if ("multserialy".equalsIgnoreCase(type)) {
            section = "s93";
        }
        return section;
    }

    /**
     * Weak, so get() returns null once the Context is collected; every call site passes that value
     * on unchecked.
     */
    protected final WeakReference<Context> contextRef;
    /**
     * First source for details, lists, persons, popular titles, search and suggestions; the FXApi
     * requests are fallbacks behind it.
     */
    private final FXVidApi api;

    public FilmixClient(Context context, FXVidApi api) {
        this.contextRef = new WeakReference<>(context);
        this.api = api;
    }

    /**
     * Converts each FilmixFilm the FXVidApi returns into an FXSuggestItem, copying year, id,
     * names, poster and link. An empty list still yields an empty array, which counts as an
     * emission, so suggest does not fall back to searchSuggestions in that case.
     */
    private Observable<FXSuggestItem[]> loadSuggestions(String query) {
        return api
                .getSuggests(query)
                .map(new Function<List<FilmixFilm>, FXSuggestItem[]>() {
                    @Override
                    public FXSuggestItem[] apply(List<FilmixFilm> filmixFilms) {
                        List<FXSuggestItem> items = new ArrayList<>();
                        for (FilmixFilm item : filmixFilms) {
                            FXSuggestItem fxsItem = new FXSuggestItem();
                            fxsItem.year = item.getYear();
                            fxsItem.id = item.getId();
                            fxsItem.title = item.getName();
                            fxsItem.original_name = item.getOriginalName();
                            fxsItem.poster = item.getPoster();
                            fxsItem.link = item.getUrl();
                            items.add(fxsItem);
                        }
                        return items.toArray(new FXSuggestItem[items.size()]);
                    }
                });
    }

    /**
     * Asks the site's suggestion endpoint through a client built on each call. Errors and null or
     * empty arrays both end without any item, so a subscriber sees either one non-empty array or
     * nothing.
     */
    private Observable<FXSuggestItem[]> searchSuggestions(String query) {
        if (TextUtils.isEmpty(query))
            return Observable.empty();

        FXApi api = new FilmixHttpClient(contextRef.get())
                .createDefaultService()
                .create(FXApi.class);
        return api
                .suggestAsync(query)
                .onErrorResumeNext(Observable.empty())
                .filter(new Predicate<FXSuggestItem[]>() {
                    @Override
                    public boolean test(FXSuggestItem[] fxSuggestItems) {
                        return fxSuggestItems != null && fxSuggestItems.length > 0;
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * GETs a details page by absolute URL. When the FX_AZPXY_USE config flag is true (it defaults
     * to false), the trailer URL is cleared on each result; the flag is read at the moment the
     * item arrives, not when the chain is built.
     */
    private Observable<FilmixFilmDetails> loadDetails(HttpUrl url) {
        FXApi api = new FilmixHttpClient(contextRef.get())
                .createSearchService()
                .create(FXApi.class);
        return api
                .details(url)
                .map(new Function<FilmixFilmDetails, FilmixFilmDetails>() {
                    @Override
                    public FilmixFilmDetails apply(FilmixFilmDetails fxFilmDetails) throws Exception {
                        if (AppConfig.getBoolean(contextRef.get(), "FX_AZPXY_USE", false)) {
                            fxFilmDetails.setTrailerUrl(null);
                        }
                        return fxFilmDetails;
                    }
                });
    }

    /**
     * Extracts the film id on the io scheduler and asks FXVidApi for its details. An id that
     * cannot be extracted becomes "" and is filtered out, so no request is made. Any error, from
     * extraction or from the request, ends as empty, which lets loadFilmDetails fall back to
     * fetching the page.
     */
    private Observable<FilmixFilmDetails> loadDetailsById(String filmId) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                final String id = FilmixUtils.extractFilmId(filmId);
                return id != null ? id : "";
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .flatMap(new Function<String, ObservableSource<FilmixFilmDetails>>() {
                    @Override
                    public ObservableSource<FilmixFilmDetails> apply(String s) throws Exception {
                        return api
                                .getFilmDetails(s)
                                .toObservable();
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Derives the newest aired episode from page 1 of the episode-date API. Keys are season
     * numbers as text; items with a non-empty sd, or whose d contains the given marker word, are
     * skipped. Example: season "1" with episodes 1..10 and season "2" with 1..3 give ShowStatus(2,
     * 3), in whatever order the keys come.
     */
    private Observable<ShowStatus> loadEpisodesStatus(String filmId) {
        FXApi api = new FilmixHttpClient(contextRef.get())
                .createDefaultService()
                .create(FXApi.class);
        return api
                .getEpisodesDates(filmId, 1)
                .map(new Function<APIResponse<FXEpisodesInfo>, ShowStatus>() {
                    @Override
                    public ShowStatus apply(APIResponse<FXEpisodesInfo> response) {
                        ShowStatus status = null;
                        if (response != null && response.message != null
                                && response.message.episodes != null) {
                            for (String key : response.message.episodes.keySet()) {
                                // Non-numeric keys are skipped, but a digit string too long for an
                                // int makes parseInt throw, and that error ends the chain as
                                // empty.
                                if (!TextUtils.isDigitsOnly(key))
                                    continue;
                                final int season = Integer.parseInt(key);
                                // A season below the best one found so far cannot improve the
                                // result, so its episodes are not read.
                                if (status != null && status.getLastSeason() > season)
                                    continue;
                                final List<FXEpisodeInfo> items = response.message.episodes.get(key);
                                for (FXEpisodeInfo item : items) {
                                    if (!TextUtils.isEmpty(item.sd))
                                        continue;
                                    if (!TextUtils.isEmpty(item.d) && item.d.contains("указана"))
                                        continue;
                                    int episodeNum = item.getEpisodeNum();
                                    // && binds tighter than ||, so this reads: no status yet, or a
                                    // later season, or the same season with a later episode.
                                    if (status == null || status.getLastSeason() < season || status.getLastSeason() == season && status.getLastEpisode() < episodeNum
                                    ) {
                                        status = new ShowStatus(season, episodeNum);
                                    }
                                }
                            }
                        }
                        return status;
                    }
                })
                .filter(new Predicate<ShowStatus>() {
                    @Override
                    public boolean test(ShowStatus showStatus) {
                        // RxJava 2 cannot emit null, so a response with no qualifying episode ends
                        // the Observable without any item.
                        return showStatus != null;
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Same newest-season-and-episode scan as loadEpisodesStatus, but over the flat update array
     * and with no items skipped. A null message, an empty array or an error all end without an
     * item.
     */
    private Observable<ShowStatus> loadUpdateStatus(String filmId) {
        FXApi api = new FilmixHttpClient(contextRef.get())
                .createDefaultService()
                .create(FXApi.class);
        return api
                .getEpisodes(filmId)
                .map(new Function<APIResponse<FXEpisodeUpdate[]>, ShowStatus>() {
                    @Override
                    public ShowStatus apply(APIResponse<FXEpisodeUpdate[]> response) {
                        ShowStatus status = null;
                        if (response != null && response.message != null) {
                            for (FXEpisodeUpdate item : response.message) {
                                int episodeNum = item.getEpisodeNum();
                                int season = item.getSeasonNum();
                                if (status == null || status.getLastSeason() < season || status.getLastSeason() == season && status.getLastEpisode() < episodeNum
                                ) {
                                    status = new ShowStatus(season, episodeNum);
                                }
                            }
                        }
                        return status;
                    }
                })
                .filter(new Predicate<ShowStatus>() {
                    @Override
                    public boolean test(ShowStatus showStatus) {
                        return showStatus != null;
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Loads one page of a site category. Example: type "filters", filter "s7-g21", page 3 gives
     * url "filters/s7-g21/page/3" and doAction "filters/s7-g21". That page goes through loader.php
     * with cstart 3, and its errors pass through unhandled. Page 1 first GETs the absolute URL,
     * then POSTs the sort fields to the same URL; the POST result wins, and the GET result is used
     * when the POST fails or is empty.
     */
    private Observable<FilmsPageable> loadList(String type, String sort, String filter,
                                        final int page
    ) {
        final FXApi api = new FilmixHttpClient(contextRef.get())
                .createSearchService()
                .create(FXApi.class);
        // The kinopoisk and imdb sort keys are both sent as "rating".
        if ("kinopoisk".equalsIgnoreCase(sort) || "imdb".equalsIgnoreCase(sort)) {
            sort = "rating";
        }
        // Hashtable rejects null values, so a null sort is left out of the params.
        Map<String, String> params = new Hashtable<>();
        if (sort != null)
            params.put("dlenewssortby", sort);
        params.put("dledirection", "desc");
        params.put("set_new_sort", "dle_sort_cat");
        params.put("set_direction_sort", "dle_direction_cat");

        if (!TextUtils.isEmpty(filter)) {
            type += "/" + filter;
        }
        String url = page > 1
                     ? type + "/page/" + Integer.toString(page)
                     : type;
        // Collapses a doubled slash, such as one left by a type ending in "/" when the filter is
        // appended.
        url = url.replace("//", "/");
        final String requestedUrl = FilmixUtils.getSiteUrl() + url;
        // With no filter, the category gets a trailing slash, e.g. "filmy" becomes "filmy/"; with
        // one, the joined path is sent as it is.
        final String doAction = TextUtils.isEmpty(filter)
                                ? type + "/"
                                : type;
        return page > 1
               ? api.list("cat", doAction, url, page, requestedUrl)
                       .map(new Function<ItemsList, FilmsPageable>() {
                           @Override
                           public FilmsPageable apply(ItemsList response) {
                               return new FilmsPageable(response.getItems());
                           }
                       })
               : api.list(requestedUrl, requestedUrl)
                       .onErrorResumeNext(Observable.empty())
                       .defaultIfEmpty(new ItemsList())
                       .flatMap(new Function<ItemsList, Observable<? extends ItemsList>>() {
                           @Override
                           public Observable<? extends ItemsList> apply(ItemsList result) {
                               // The POST uses a freshly built client rather than the one captured
                               // above.
                               final FXApi api = new FilmixHttpClient(contextRef.get())
                                       .createSearchService()
                                       .create(FXApi.class);
                               return api
                                       .list(requestedUrl, requestedUrl, params)
                                       .onErrorResumeNext(Observable.empty())
                                       .defaultIfEmpty(result);
                           }
                       })
                       .map(new Function<ItemsList, FilmsPageable>() {
                           @Override
                           public FilmsPageable apply(ItemsList items
                           ) {
                               return new FilmsPageable(items.getItems());
                           }
                       });
    }

    /**
     * No error handling here; loadViewing adds it.
     */
    private Observable<ItemsList> loadNowViewing(HttpUrl url) {
        FXApi api = new FilmixHttpClient(contextRef.get())
                .createSearchService()
                .create(FXApi.class);
        return api.nowViewing(url, FilmixUtils.getSiteUrl());
    }

    /**
     * personId must be non-null: toLowerCase runs when the chain is built, before
     * onErrorResumeNext is in place. The returned Person carries the lower-case id whatever casing
     * the caller used.
     */
    private Observable<Person> loadPerson(final String personId) {
        final FXApi api = new FilmixHttpClient(contextRef.get())
                .createSearchService()
                .create(FXApi.class);
        return api
                .person(personId.toLowerCase())
                .map(new Function<Person, Person>() {
                    @Override
                    public Person apply(Person person) throws Exception {
                        if (person != null) {
                            person.setId(personId.toLowerCase());
                        }
                        return person;
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Fetches the site base page parsed as Popular; errors pass to the caller, and
     * loadPopularFilms catches them.
     */
    private Observable<Popular> loadPopular() {
        final FXApi api = new FilmixHttpClient(contextRef.get())
                .createSearchService()
                .create(FXApi.class);
        return api.popular();
    }

    // no extra results are loaded for a search
    private Observable<FilmsPageable> loadExtras(final String query, final int page) {
        if (TextUtils.isEmpty(query))
            return Observable.empty();
        return Observable.empty();
    }

    /**
     * Site search over the form endpoint. For page 1 the simple search page is fetched first and
     * its body ignored; later pages skip it. Results are mapped to FilmsPageable, empty pages are
     * dropped, and all errors end as empty.
     */
    private Observable<FilmsPageable> searchFilms(String query, final int page) {
        if (TextUtils.isEmpty(query))
            return Observable.empty();
        final FXApi api = new FilmixHttpClient(contextRef.get())
                .createSearchService()
                .create(FXApi.class);

        // Hashtable rejects null keys and values; story is safe because an empty or null query
        // returned earlier.
        final Map<String, String> params = new Hashtable<>();
        params.put("do", "search");
        params.put("subaction", "search");
        params.put("story", query);
        params.put("simple", "1");
        // search_start carries the page number as text, e.g. "2" for page 2.
        params.put("search_start", Integer.toString(page));
        params.put("scf", "fx");
        Observable<String> simple = page > 1
                             ? Observable.empty()
                             : api.simpleSearch(query)
                                     .onErrorResumeNext(Observable.empty());
        return simple
                .defaultIfEmpty("")
                .flatMap(new Function<String, Observable<ItemsList>>() {
                    @Override
                    public Observable<ItemsList> apply(String s) {
                        FilmixHttpClient client = new FilmixHttpClient(contextRef.get());
                        return client
                                .createSearchService()
                                .create(FXApi.class)
                                .search(params);
                    }
                })
                .map(new Function<ItemsList, FilmsPageable>() {
                    @Override
                    public FilmsPageable apply(ItemsList items
                    ) {
                        return new FilmsPageable(items.getItems());
                    }
                })
                .filter(new Predicate<FilmsPageable>() {
                    @Override
                    public boolean test(FilmsPageable fxFilms) {
                        return fxFilms != null && fxFilms.size() > 0;
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * An empty query gives nothing. Otherwise the FXVidApi suggestions are tried first, and the
     * site endpoint only when they complete without emitting. searchSuggestions is built at call
     * time, but its request is only sent if the fallback is subscribed.
     */
    public Observable<FXSuggestItem[]> suggest(String query, boolean cached) {
        if (TextUtils.isEmpty(query))
            return Observable.empty();
        if (cached)
            return loadSuggestions(query)
                    .switchIfEmpty(searchSuggestions(query));
        else
            return loadSuggestions(query)
                    .switchIfEmpty(searchSuggestions(query));
    }

    /**
     * Builds path and kind codes joined with "-" and passes them to FXVidApi.getFilteredList.
     * Example: type "multserialy" with genre "g5" gives path "s714-s93" and kinds "g5". For
     * "animation" and "tvshow", getSectionCode returns "", so only the fixed codes are added,
     * after any genre.
     */
    public Observable<FilmsPageable> loadFilms(String type, String genre, String countries,
                                        int quality, String minYear, String studio, String popularFilter,
                                        String sort, int page
    ) {
        final List<String> pathSections = new ArrayList<>();
        final List<String> kindsSections = new ArrayList<>();
        if (!TextUtils.isEmpty(genre)) {
            kindsSections.add(genre);
        }

        String pathPrefix = getSectionCode(type);
        if (!TextUtils.isEmpty(pathPrefix)) {
            // The section code "s999" is sent as "s0" here.
            if (pathPrefix.equalsIgnoreCase("s999")) {
                pathPrefix = "s0";
            }
            if (pathPrefix.equalsIgnoreCase("s93")) {
                pathSections.add("s714");
            }
            pathSections.add(pathPrefix);
        }

        if ("animation".equalsIgnoreCase(type)) {
            pathSections.add("s7");
            pathSections.add("s14");
            pathSections.add("s714");
            pathSections.add("s93");
            pathSections.add("s999");
            pathSections.add("s0");
            kindsSections.add("g21");
        } else if ("tvshow".equalsIgnoreCase(type)) {
            pathSections.add("s7");
            pathSections.add("s14");
            pathSections.add("s714");
            pathSections.add("s93");
            pathSections.add("s999");
            pathSections.add("s0");
            kindsSections.add("g16");
            kindsSections.add("g95");
            kindsSections.add("g98");
            kindsSections.add("g99");
        }

        // An empty list becomes null rather than "", as do the empty text filters below.
        final String path = pathSections.size() > 0
                            ? TextUtils.join("-", pathSections)
                            : null;
        final String kinds = kindsSections.size() > 0
                             ? TextUtils.join("-", kindsSections)
                             : null;
        return api.getFilteredList(
                path,
                kinds,
                TextUtils.isEmpty(countries)
                ? null
                : countries,
                TextUtils.isEmpty(minYear)
                ? null
                : minYear,
                TextUtils.isEmpty(studio)
                ? null
                : studio,
                TextUtils.isEmpty(popularFilter)
                ? null
                : popularFilter,
                quality,
                TextUtils.isEmpty(sort)
                ? null
                : sort,
                page
        );
    }

    /**
     * A null URL, one under five characters, or one for which HttpUrl.parse returns null gives Observable.empty().
     */
    public Observable<FilmixFilmDetails> loadFilmDetails(String url) {
        if (url == null || url.length() < 5)
            return Observable.empty();
        final HttpUrl uri = HttpUrl.parse(url);
        if (uri == null)
            return Observable.empty();

        // Details are requested on the current site base, not on the host in the given URL. Only
        // the encoded path is carried over.
        HttpUrl bUri = HttpUrl.parse(FilmixUtils.getSiteUrl())
                .resolve(uri.encodedPath());

        // Tries the FXVidApi by id first and fetches the details page only if that yields nothing;
        // errors from the page are swallowed too. Each item found then gets VBDbClient references,
        // and serials may get a newer episode status.
        return loadDetailsById(url)
                .switchIfEmpty(loadDetails(bUri).onErrorResumeNext(Observable.empty()))
                .flatMap(new Function<FilmixFilmDetails, Observable<FilmixFilmDetails>>() {
                    @Override
                    public Observable<FilmixFilmDetails> apply(final FilmixFilmDetails item) {
                        if (item != null) {
                            // Refs are applied to the same item in place; a failed or empty lookup
                            // still passes the item on unchanged.
                            return new VBDbClient(contextRef.get())
                                    .fetchRefs(6, item.getId())
                                    .map(new Function<Refs, FilmixFilmDetails>() {
                                        @Override
                                        public FilmixFilmDetails apply(Refs refs) {
                                            if (refs != null) {
                                                RefsApplier.applyRefs(item, refs);
                                            }
                                            return item;
                                        }
                                    })
                                    .onErrorResumeNext(Observable.empty())
                                    .defaultIfEmpty(item);

                        }
                        return Observable.just(item);
                    }
                })
                .flatMap(new Function<FilmixFilmDetails, Observable<FilmixFilmDetails>>() {
                    @Override
                    public Observable<FilmixFilmDetails> apply(final FilmixFilmDetails item) {
                        // Serials of the two subclasses named here are returned without an episode
                        // lookup.
                        if (item != null && item.isSerial()
                                && !(item instanceof FilmixFilmDetailsAn)
                                && !(item instanceof FilmixFilmDetailsA)
                        ) {
                            // The update list is asked first and the episode-date API only when it
                            // yields nothing.
                            return loadUpdateStatus(item.getId())
                                    .switchIfEmpty(loadEpisodesStatus(item.getId()))
                                    .map(new Function<ShowStatus, FilmixFilmDetails>() {
                                        @Override
                                        public FilmixFilmDetails apply(ShowStatus status) {
                                            // A fetched status replaces the item's own only if it
                                            // is later. Example: the item has (2, 5); a fetched
                                            // (2, 7) replaces it, while (1, 12) is ignored.
                                            if (status != null
                                                    && (item.getShowStatus() == null
                                                    || item.getShowStatus().getLastSeason() < status.getLastSeason()
                                                    || item.getShowStatus().getLastSeason() == status.getLastSeason() &&
                                                    item.getShowStatus().getLastEpisode() < status.getLastEpisode()
                                            )
                                            ) {
                                                item.setShowStatus(status);
                                            }
                                            return item;
                                        }
                                    })
                                    .switchIfEmpty(Observable.just(item))
                                    ;
                        }
                        return Observable.just(item);
                    }
                })
                ;
    }

    /**
     * Tries loadFilms on FXVidApi, then falls back to a site list whose filter path is built here.
     * Example: type "filmy", genre "g3", countries "c2", quality "qh" give params sorted to
     * "c2-g3-qh". "s0" is then put first, which gives "s0-c2-g3-qh" with st "filters", and 1080 is
     * passed as the quality value.
     */
    public Observable<FilmsPageable> loadFilteredFilms(String type,
                                                String genre,
                                                String countries,
                                                String minYear,
                                                String studio,
                                                String popularFilter,
                                                String quality,
                                                String sort,
                                                int page, boolean filtered
    ) {
        String st = type;
        final boolean animation = "animation".equalsIgnoreCase(type);
        final boolean tvshow = "tvshow".equalsIgnoreCase(type);
        final List<String> params = new ArrayList<>();

        int qualityValue = 0;
        if (!TextUtils.isEmpty(minYear)) {
            params.add("y" + minYear);
        }
        if (!TextUtils.isEmpty(genre)) {
            params.add(genre);
        }
        if (!TextUtils.isEmpty(countries)) {
            params.add(countries);
        }
        // "q0" counts as no quality filter; "q4" maps to 2160 and "qh" to 1080, and any other code
        // stays in the path with a quality value of 0.
        if (!TextUtils.isEmpty(quality) && !"q0".equalsIgnoreCase(quality)) {
            params.add(quality);
            if ("q4".equalsIgnoreCase(quality))
                qualityValue = 2160;
            if ("qh".equalsIgnoreCase(quality))
                qualityValue = 1080;
        }

        final Observable<FilmsPageable> old;

        // For animation and tvshow the fixed codes are appended after the user filters without
        // sorting, and the request always goes to "filters".
        if (animation) {
            params.add("s7");
            params.add("s14");
            params.add("s93");
            params.add("s999");
            params.add("g21");
            st = "filters";
        } else if (tvshow) {
            params.add("s7");
            params.add("s14");
            params.add("s93");
            params.add("s999");
            params.add("g15");
            params.add("g16");
            params.add("g95");
            params.add("g98");
            params.add("g99");
            st = "filters";
        } else if (params.size() > 0) {
            Collections.sort(params);
            String family = getSectionCode(type);
            if (!TextUtils.isEmpty(family))
                params.add(0, family.equalsIgnoreCase("s999")
                              ? "s0"
                              : family);

            // Only the section types recognised by getSectionCode go through "filters"; any other
            // type keeps its own name as the first path segment, e.g. "xyz/g3".
            if ("serialy".equalsIgnoreCase(type)
                    || "serials".equalsIgnoreCase(type)
                    || "filmy".equalsIgnoreCase(type)
                    || "films".equalsIgnoreCase(type)
                    || "multfilmy".equalsIgnoreCase(type)
                    || "multfilms".equalsIgnoreCase(type)
                    || "multserialy".equalsIgnoreCase(type)) {
                st = "filters";
            }
        }

        String filterArgs = TextUtils.join("-", params);
        old = loadFilms(type, genre, countries, qualityValue, minYear, studio, popularFilter,
                sort, page
        );

        // When filtered, errors from the fallback reach the subscriber and an empty page is passed
        // on. Otherwise fallback errors and empty pages end as nothing. Errors from loadFilms pass
        // through in both cases.
        if (filtered) {
            return old
                    .switchIfEmpty(loadList(st, sort, filterArgs, page))
                    ;
        }
        return old
                .switchIfEmpty(loadList(st, sort, filterArgs, page)
                        .onErrorResumeNext(Observable.empty())
                        .filter(new Predicate<FilmsPageable>() {
                            @Override
                            public boolean test(FilmsPageable fxFilms
                            ) throws Exception {
                                return fxFilms != null && fxFilms.size() > 0;
                            }
                        })
                )
                ;

    }

    /**
     * Newest titles: loadFilms sorted by "date" is tried first, then loader.php. Example: page 3
     * sends requested_url "/page/3/", cstart "3" and a Referer of the site base with that path;
     * page 1 or below sends "/" and no cstart.
     */
    public Observable<FilmsPageable> loadNewItems(int page, boolean filtered) {
        final FXApi api = new FilmixHttpClient(contextRef.get())
                .createSearchService()
                .create(FXApi.class);
        String url, q;
        if (page > 1) {
            url = "/page/" + Integer.toString(page) + "/";
            q = Integer.toString(page);
        } else {
            url = "/";
            q = null;
        }
        final Observable<FilmsPageable> old = loadFilms(null, null, null, 0,
                null, null, null, "date", page
        );

        // resolve with a path starting with "/" replaces the site base's whole path.
        final String requestedUrl = HttpUrl.parse(FilmixUtils.getSiteUrl())
                .resolve(url)
                .toString();

        // Same split as in loadFilteredFilms: when filtered, fallback errors and empty pages reach
        // the subscriber; otherwise both are dropped.
        if (filtered) {
            return old
                    .switchIfEmpty(api
                            .newItems(url, q, requestedUrl)
                            .map(new Function<ItemsList, FilmsPageable>() {
                                @Override
                                public FilmsPageable apply(ItemsList filmixFilms) {
                                    return new FilmsPageable(filmixFilms.getItems());
                                }
                            })
                    );
        }
        return old.switchIfEmpty(api
                .newItems(url, q, requestedUrl)
                .map(new Function<ItemsList, FilmsPageable>() {
                    @Override
                    public FilmsPageable apply(ItemsList filmixFilms) {
                        return new FilmsPageable(filmixFilms.getItems());
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .filter(new Predicate<FilmsPageable>() {
                    @Override
                    public boolean test(FilmsPageable fxFilms
                    ) throws Exception {
                        return fxFilms != null && fxFilms.size() > 0;
                    }
                })
        );
    }

    /**
     * "Now viewing" list: page 1 uses "/viewing", later pages "/viewing/page/N/", resolved against
     * the site base.
     */
    public Observable<FilmsPageable> loadViewing(int page, boolean filtered) {
        String url;
        if (page > 1) {
            url = "/viewing/page/" + Integer.toString(page) + "/";
        } else {
            url = "/viewing";
        }
        final HttpUrl uri = HttpUrl.parse(FilmixUtils.getSiteUrl())
                .resolve(url);

        Observable<FilmsPageable> old = api.getViewing(page);

        // When filtered, onErrorResumeNext wraps the whole chain, so errors from FXVidApi end as
        // empty too, while an empty fallback page is still emitted.
        if (filtered) {
            return old.switchIfEmpty(
                    loadNowViewing(uri)
                            .map(new Function<ItemsList, FilmsPageable>() {
                                @Override
                                public FilmsPageable apply(ItemsList filmixFilms
                                ) throws Exception {
                                    return new FilmsPageable(filmixFilms.getItems());
                                }
                            }))
                           .onErrorResumeNext(Observable.empty())
                    ;
        }
        // When not filtered, only the fallback's errors are caught and empty fallback pages are
        // dropped; errors from getViewing still reach the subscriber.
        return old.switchIfEmpty(
                loadNowViewing(uri)
                        .map(new Function<ItemsList, FilmsPageable>() {
                            @Override
                            public FilmsPageable apply(ItemsList filmixFilms
                            ) throws Exception {
                                return new FilmsPageable(filmixFilms.getItems());
                            }
                        })
                        .onErrorResumeNext(Observable.empty())
                        .filter(new Predicate<FilmsPageable>() {
                            @Override
                            public boolean test(FilmsPageable fxFilms
                            ) throws Exception {
                                return fxFilms != null && fxFilms.size() > 0;
                            }
                        }));
    }

    /**
     * Zips pages 1 and 2 of the viewing list and concatenates their items, page 1 first. Each side
     * defaults to an empty FilmsPageable so zip is not starved. When the combined list is empty,
     * or an error occurs, the subscriber gets an empty FilmsPageable rather than no item.
     */
    public Observable<FilmsPageable> loadFirstPages(boolean filtered) {
        return Observable
                .zip(
                        loadViewing(1, filtered)
                                .defaultIfEmpty(new FilmsPageable()),
                        loadViewing(2, filtered)
                                .defaultIfEmpty(new FilmsPageable()),
                        new BiFunction<FilmsPageable, FilmsPageable, FilmsPageable>() {
                            @Override
                            public FilmsPageable apply(FilmsPageable filmixFilms1, FilmsPageable filmixFilms2
                            ) {
                                FilmsPageable result = new FilmsPageable();
                                if (filmixFilms1 != null)
                                    result.addAll(filmixFilms1.getItems());
                                if (filmixFilms2 != null)
                                    result.addAll(filmixFilms2.getItems());
                                return result;
                            }
                        })
                .filter(new Predicate<FilmsPageable>() {
                    @Override
                    public boolean test(FilmsPageable fxFilms) {
                        return fxFilms != null && fxFilms.size() > 0;
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .defaultIfEmpty(new FilmsPageable());
    }

    /**
     * The site person page is used only when FXVidApi completes without a Person; errors from
     * FXVidApi are not caught here.
     */
    public Observable<Person> loadPersonInfo(String personId) {
        return api.getPerson(personId)
                .switchIfEmpty(loadPerson(personId));
    }

    /**
     * FXVidApi is asked for the page first; the fallback reads the popular block from the site
     * base page and drops it when null or empty. The final onErrorResumeNext covers both sources.
     */
    public Observable<FilmsPageable> loadPopularFilms(final int page) {
        return api.getPopular(page)
                .switchIfEmpty(loadPopular()
                        .filter(new Predicate<Popular>() {
                            @Override
                            public boolean test(Popular popular
                            ) throws Exception {
                                return popular != null && popular.size() > 0;
                            }
                        })
                        .map(new Function<Popular, FilmsPageable>() {
                            @Override
                            public FilmsPageable apply(Popular popular
                            ) throws Exception {
                                return new FilmsPageable(popular.getItems());
                            }
                        })
                ).onErrorResumeNext(Observable.empty());
    }

    /**
     * FXVidApi news search first, then the site's form search. Only page 1 adds loadExtras as a
     * further fallback.
     */
    public Observable<FilmsPageable> loadSearch(String q, final int page, boolean isPrivate) {
        if (TextUtils.isEmpty(q))
            return Observable.empty();
        Observable<FilmsPageable> news = api.getNewsList(q, page);
        Observable<FilmsPageable> search;
        if (isPrivate) {
            search = news
                    .switchIfEmpty(searchFilms(q, page))
                    ;
        } else {
            search = news
                    .switchIfEmpty(searchFilms(q, page))
                    ;
        }

        return page == 1
               ? search.switchIfEmpty(loadExtras(q, page))
               : search
                ;
    }

    /**
     * Searches the site for titles from a single year, using year as both bounds. Null or empty
     * query or year gives Observable.empty().
     */
    public Observable<List<FilmixFilm>> searchByYear(String query, String year, boolean serials) {
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(year)) {
            return Observable.empty();
        }

        final FXApi api = new FilmixHttpClient(contextRef.get())
                .createSearchService()
                .create(FXApi.class);

        Map<String, String> params = new Hashtable<>();
        params.put("do", "search");
        params.put("subaction", "search");
        params.put("simple", "1");
        params.put("story", query);
        params.put("years_ot", year);
        params.put("years_do", year);
        params.put("scf", "fx");
        // serials chooses which category fields go into the form: film and multfilm when false,
        // serials and multserials when true. Errors are not caught, and an empty or null item list
        // ends without emission.
        if (!serials) {
            params.put("film", "on");
            params.put("multfilm", "on");
            return api.search(params)
                    .map(new Function<ItemsList, List<FilmixFilm>>() {
                        @Override
                        public List<FilmixFilm> apply(ItemsList items) {
                            return items.getItems();
                        }
                    })
                    .filter(new Predicate<List<FilmixFilm>>() {
                        @Override
                        public boolean test(List<FilmixFilm> fxFilms
                        ) {
                            return fxFilms != null && fxFilms.size() > 0;
                        }
                    })
                    ;
        } else {
            params.put("serials", "on");
            params.put("multserials", "on");
            return api.search(params)
                    .map(new Function<ItemsList, List<FilmixFilm>>() {
                        @Override
                        public List<FilmixFilm> apply(ItemsList items) {
                            return items.getItems();
                        }
                    })
                    .filter(new Predicate<List<FilmixFilm>>() {
                        @Override
                        public boolean test(List<FilmixFilm> fxFilms
                        ) {
                            return fxFilms != null && fxFilms.size() > 0;
                        }
                    })
                    ;
        }
    }

    /**
     * The query is sent as given; with a null query Retrofit leaves the field out. Request errors
     * end without an item. Any response whose type is not "success" still emits one empty
     * PersonsList.
     */
    public Observable<PersonsList> searchPersons(String query) {
        return new FilmixHttpClient(contextRef.get())
                .createDefaultService()
                .create(FXApi.class)
                .personsSearch(query)
                .onErrorResumeNext(Observable.empty())
                .map(new Function<PersonsSearchResponse, PersonsList>() {
                    @Override
                    public PersonsList apply(PersonsSearchResponse response) {
                        // The person markup is read from the error field of a successful response
                        // and parsed by PersonSearchConverter.
                        if (response != null && "success".equalsIgnoreCase(response.type)) {
                            return PersonSearchConverter.parsePersons(response.error);
                        }
                        return new PersonsList();
                    }
                })
                ;
    }

}

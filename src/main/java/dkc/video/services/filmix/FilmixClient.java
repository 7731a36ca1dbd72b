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

import io.reactivex.k_2;
import io.reactivex.n_2;
import io.reactivex.y.c;
import io.reactivex.y.g_2;
import io.reactivex.y.h_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.t;

import retrofit2.w.d;
import retrofit2.w.e;
import retrofit2.w.i_2;
import retrofit2.w.o;
import retrofit2.w.s;
import retrofit2.w.y;

/**
 * Client for the Filmix site. Some lookups go through FXVidApi and others go straight to the site
 * through an FXApi proxy, which is built fresh from FilmixHttpClient on each call. Each method
 * picks either createDefaultService or createSearchService.
 */
public class FilmixClient {

    /**
     * Site endpoints declared for Retrofit. Relative paths resolve against the base URL of the
     * FilmixHttpClient service that builds the proxy.
     */
    public interface FXApi {

        @e
        @retrofit2.w.k_2("X-Requested-With:XMLHttpRequest")
        @o("api/episodes/get")
        k_2<APIResponse<FXEpisodesInfo>> getEpisodesDates(@retrofit2.w.c("post_id") String id,
                                                          @retrofit2.w.c("page") int page
        );

        @retrofit2.w.f("api/v2/suggestions")
        @retrofit2.w.k_2("X-Requested-With:XMLHttpRequest")
        k_2<FXSuggestItem[]> suggestAsync(
                @retrofit2.w.t("search_word") String query
        );

        @retrofit2.w.f("search/{query}")
        k_2<String> simpleSearch(
                @s("query") String query
        );

        @e
        @retrofit2.w.k_2("X-Requested-With:XMLHttpRequest")
        @o("engine/ajax/sphinx_search.php")
        k_2<ItemsList> search(
                @d Map<String, String> parameters
        );

        @retrofit2.w.f("loader.php")
        @retrofit2.w.k_2("X-Requested-With:XMLHttpRequest")
        k_2<ItemsList> newItems(@retrofit2.w.t("requested_url") String q,
                                @retrofit2.w.t("cstart") String cstart,
                                @i_2("Referer") String referer
        );

        @retrofit2.w.f
        k_2<ItemsList> nowViewing(
                @y t url,
                @i_2("Referer") String referer
        );

        @retrofit2.w.f
        k_2<FilmixFilmDetails> details(
                @y t url
        );

        @retrofit2.w.f
        k_2<ItemsList> list(
                @y String url,
                @i_2("Referer") String referer
        );

        @retrofit2.w.f("loader.php")
        @retrofit2.w.k_2("X-Requested-With:XMLHttpRequest")
        k_2<ItemsList> list(@retrofit2.w.t("do") String doAction,
                            @retrofit2.w.t("category") String category,
                            @retrofit2.w.t("requested_url") String requestedUrl,
                            @retrofit2.w.t("cstart") int cstart,
                            @i_2("Referer") String referer
        );

        @e
        @o
        k_2<ItemsList> list(
                @y String url,
                @i_2("Referer") String referer,
                @d Map<String, String> parameters
        );

        /**
         * "./" is relative to the base URL, so this fetches the site's front page.
         */
        @retrofit2.w.f("./")
        k_2<Popular> popular();

        @retrofit2.w.f("play/{id}")
        k_2<Player> video(
                @s("id") String id,
                @i_2("Referer") String referer
        );

        @retrofit2.w.f("vid/{id}/frames")
        k_2<Frames> frames(
                @s("id") String id
        );

        @retrofit2.w.f("vid/{id}-hd.html")
        k_2<FilmixFilmDetails> detailsById(
                @s("id") String id
        );

        @e
        @retrofit2.w.k_2("X-Requested-With:XMLHttpRequest")
        @o("api/movies/get_episodes")
        k_2<APIResponse<FXEpisodeUpdate[]>> getEpisodes(
                @retrofit2.w.c("post_id") String postId
        );

        @retrofit2.w.f("person/{id}")
        k_2<Person> person(@s("id") String id);

        @retrofit2.w.f("healthz.html")
        k_2<Status> healthz();

        @e
        @retrofit2.w.k_2("X-Requested-With:XMLHttpRequest")
        @o("engine/ajax/persones_search.php")
        k_2<PersonsSearchResponse> personsSearch(@retrofit2.w.c("searchStr") String query);

        @e
        @retrofit2.w.k_2("X-Requested-With:XMLHttpRequest")
        @o("api/movies/player_data")
        k_2<APIResponse<FilmixPlayerData>> playerData(
                @retrofit2.w.c("post_id") String postId,
                @retrofit2.w.c("showfull") Boolean quality,
                @i_2("Referer") String referer
        );
    }

    /**
     * A null URL, or an https URL together with okhttp, returns k_2.E() without making any
     * request.
     */
    public static k_2<Status> checkHealth(Context context, t url, boolean okhttp) {
        if (url == null) return k_2.E();
        if ("https".equalsIgnoreCase(url.I()) && okhttp)
            return k_2.E();
        // The client is built on the URL passed in, not on FilmixUtils.getSiteUrl(), so any
        // candidate host can be probed.
        FXApi client =
                new FilmixHttpClient(context, url.toString(), okhttp, false).createService(false).b(FXApi.class);
        return client.healthz().b0(k_2.E());
    }

    /**
     * Maps a section type name, in either spelling, to its site section code, ignoring case.
     * Example: "Films" gives "s999". "multserialy" has only the one spelling. A null or unknown
     * type gives "", because equalsIgnoreCase(null) is false.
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
     * Held weakly so the client does not keep the Context alive. contextRef.get() can return null
     * once the Context is collected, and that null is passed on unchanged to FilmixHttpClient,
     * VBDbClient and AppConfig.
     */
    protected final WeakReference<Context> contextRef;
    private final FXVidApi api;

    public FilmixClient(Context context, FXVidApi api) {
        this.contextRef = new WeakReference<>(context);
        this.api = api;
    }

    /**
     * Copies each FilmixFilm from FXVidApi into an FXSuggestItem, keeping the list order. An empty
     * list gives a zero-length array.
     */
    private k_2<FXSuggestItem[]> loadSuggestions(String query) {
        return api
                .getSuggests(query)
                .V(new g_2<List<FilmixFilm>, FXSuggestItem[]>() {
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
     * No request is made for a null or empty query. A null or zero-length reply array is dropped
     * by the predicate below.
     */
    private k_2<FXSuggestItem[]> searchSuggestions(String query) {
        if (TextUtils.isEmpty(query))
            return k_2.E();

        FXApi api = new FilmixHttpClient(contextRef.get())
                .createDefaultService()
                .b(FXApi.class);
        return api
                .suggestAsync(query)
                .b0(k_2.E())
                .H(new h_2<FXSuggestItem[]>() {
                    @Override
                    public boolean c(FXSuggestItem[] fxSuggestItems) {
                        return fxSuggestItems != null && fxSuggestItems.length > 0;
                    }
                })
                .b0(k_2.E());
    }

    /**
     * The film page is scraped through the search service.
     */
    private k_2<FilmixFilmDetails> loadDetails(t url) {
        FXApi api = new FilmixHttpClient(contextRef.get())
                .createSearchService()
                .b(FXApi.class);
        return api
                .details(url)
                .V(new g_2<FilmixFilmDetails, FilmixFilmDetails>() {
                    @Override
                    public FilmixFilmDetails apply(FilmixFilmDetails fxFilmDetails) throws Exception {
                        // The flag is read when the reply is mapped, not when this method is
                        // called. While it is true, details never carry a trailer URL.
                        if (AppConfig.getBoolean(contextRef.get(), "FX_AZPXY_USE", false)) {
                            fxFilmDetails.setTrailerUrl(null);
                        }
                        return fxFilmDetails;
                    }
                });
    }

    /**
     * FilmixUtils.extractFilmId runs inside the Callable, so it is called only when the chain is
     * subscribed.
     */
    private k_2<FilmixFilmDetails> loadDetailsById(String filmId) {
        return k_2.Q(new Callable<String>() {
            @Override
            public String call() throws Exception {
                final String id = FilmixUtils.extractFilmId(filmId);
                // A null id becomes "" so that the emptiness check below drops it, rather than
                // letting null reach api.getFilmDetails.
                return id != null ? id : "";
            }
        })
                .q0(io.reactivex.d0.a.c())
                .H(new h_2<String>() {
                    @Override
                    public boolean c(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .L(new g_2<String, n_2<FilmixFilmDetails>>() {
                    @Override
                    public n_2<FilmixFilmDetails> apply(String s) throws Exception {
                        return api
                                .getFilmDetails(s)
                                .F();
                    }
                })
                .b0(k_2.E());
    }

    /**
     * Only page 1 of the episode dates is requested. The result is the latest (season, episode)
     * pair found in it.
     */
    private k_2<ShowStatus> loadEpisodesStatus(String filmId) {
        FXApi api = new FilmixHttpClient(contextRef.get())
                .createDefaultService()
                .b(FXApi.class);
        return api
                .getEpisodesDates(filmId, 1)
                .V(new g_2<APIResponse<FXEpisodesInfo>, ShowStatus>() {
                    @Override
                    public ShowStatus apply(APIResponse<FXEpisodesInfo> response) {
                        ShowStatus status = null;
                        if (response != null && response.message != null
                                && response.message.episodes != null) {
                            for (String key : response.message.episodes.keySet()) {
                                // Only keys made of digits are read as season numbers. Any other
                                // key is skipped.
                                if (!TextUtils.isDigitsOnly(key))
                                    continue;
                                final int season = Integer.parseInt(key);
                                // A season lower than the best one found so far cannot win, so its
                                // episodes are not scanned. The map's key order does not matter to
                                // the result.
                                if (status != null && status.getLastSeason() > season)
                                    continue;
                                final List<FXEpisodeInfo> items = response.message.episodes.get(key);
                                for (FXEpisodeInfo item : items) {
                                    // An entry with a non-empty sd is ignored, and so is one whose
                                    // d contains "указана".
                                    if (!TextUtils.isEmpty(item.sd))
                                        continue;
                                    if (!TextUtils.isEmpty(item.d) && item.d.contains("указана"))
                                        continue;
                                    int episodeNum = item.getEpisodeNum();
                                    // && binds tighter than ||, so this is a later season, or the
                                    // same season with a later episode. Example: (2,5), (3,1),
                                    // (3,4) in any order gives (3,4). An equal pair keeps the
                                    // first ShowStatus.
                                    if (status == null || status.getLastSeason() < season || status.getLastSeason() == season && status.getLastEpisode() < episodeNum
                                    ) {
                                        status = new ShowStatus(season, episodeNum);
                                    }
                                }
                            }
                        }
                        // Stays null when no entry qualifies, and the predicate below drops that
                        // null.
                        return status;
                    }
                })
                .H(new h_2<ShowStatus>() {
                    @Override
                    public boolean c(ShowStatus showStatus) {
                        return showStatus != null;
                    }
                })
                .b0(k_2.E());
    }

    /**
     * Same latest (season, episode) rule as loadEpisodesStatus, but over a flat list of entries
     * with no per-entry exclusions.
     */
    private k_2<ShowStatus> loadUpdateStatus(String filmId) {
        FXApi api = new FilmixHttpClient(contextRef.get())
                .createDefaultService()
                .b(FXApi.class);
        return api
                .getEpisodes(filmId)
                .V(new g_2<APIResponse<FXEpisodeUpdate[]>, ShowStatus>() {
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
                .H(new h_2<ShowStatus>() {
                    @Override
                    public boolean c(ShowStatus showStatus) {
                        return showStatus != null;
                    }
                })
                .b0(k_2.E());
    }

    /**
     * Loads one page of a catalogue section, with filter codes appended to the section path.
     */
    private k_2<FilmsPageable> loadList(String type, String sort, String filter,
                                        final int page
    ) {
        final FXApi api = new FilmixHttpClient(contextRef.get())
                .createSearchService()
                .b(FXApi.class);
        // Both rating-based sorts are sent to the site as "rating".
        if ("kinopoisk".equalsIgnoreCase(sort) || "imdb".equalsIgnoreCase(sort)) {
            sort = "rating";
        }
        // Hashtable rejects null values, so sort must not be null or put throws
        // NullPointerException.
        Map<String, String> params = new Hashtable<>();
        params.put("dlenewssortby", sort);
        params.put("dledirection", "desc");
        params.put("set_new_sort", "dle_sort_cat");
        params.put("set_direction_sort", "dle_direction_cat");

        if (!TextUtils.isEmpty(filter)) {
            // type now carries the filter too, and doAction below is built from this combined
            // value.
            type += "/" + filter;
        }
        // Example: type "filters", filter "s0-g3", page 3 gives "filters/s0-g3/page/3". Page 1
        // gives just "filters/s0-g3".
        String url = page > 1
                     ? type + "/page/" + Integer.toString(page)
                     : type;
        // Collapses the "//" that an empty or slash-ended part leaves. replace works on
        // non-overlapping pairs, so "///" becomes "//".
        url = url.replace("//", "/");
        final String requestedUrl = FilmixUtils.getSiteUrl() + url;
        // With no filter, "filmy" gives "filmy/". With a filter, the combined "filters/s0-g3" is
        // used as is, with no trailing slash.
        final String doAction = TextUtils.isEmpty(filter)
                                ? type + "/"
                                : type;
        // Pages after the first go through loader.php, with page as cstart and the full page URL
        // as Referer. Only page 1 posts the sort parameters, in a second request to the same URL.
        return page > 1
               ? api.list("cat", doAction, url, page, requestedUrl)
                       .V(new g_2<ItemsList, FilmsPageable>() {
                           @Override
                           public FilmsPageable apply(ItemsList response) {
                               return new FilmsPageable(response.getItems());
                           }
                       })
               : api.list(requestedUrl, requestedUrl)
                       .b0(k_2.E())
                       .x(new ItemsList())
                       .L(new g_2<ItemsList, k_2<? extends ItemsList>>() {
                           @Override
                           public k_2<? extends ItemsList> apply(ItemsList result) {
                               // A new proxy is built here, so contextRef is read at the moment
                               // this step runs.
                               final FXApi api = new FilmixHttpClient(contextRef.get())
                                       .createSearchService()
                                       .b(FXApi.class);
                               return api
                                       .list(requestedUrl, requestedUrl, params)
                                       .b0(k_2.E())
                                       .x(result);
                           }
                       })
                       .V(new g_2<ItemsList, FilmsPageable>() {
                           @Override
                           public FilmsPageable apply(ItemsList items
                           ) {
                               return new FilmsPageable(items.getItems());
                           }
                       });
    }

    /**
     * The Referer is always the site root, whatever page the URL points at.
     */
    private k_2<ItemsList> loadNowViewing(t url) {
        FXApi api = new FilmixHttpClient(contextRef.get())
                .createSearchService()
                .b(FXApi.class);
        return api.nowViewing(url, FilmixUtils.getSiteUrl());
    }

    /**
     * personId must not be null. It is lowercased both for the request and for the stored id, so
     * the returned Person's id matches the requested form whatever the server sends back.
     */
    private k_2<Person> loadPerson(final String personId) {
        final FXApi api = new FilmixHttpClient(contextRef.get())
                .createSearchService()
                .b(FXApi.class);
        return api
                .person(personId.toLowerCase())
                .V(new g_2<Person, Person>() {
                    @Override
                    public Person apply(Person person) throws Exception {
                        if (person != null) {
                            person.setId(personId.toLowerCase());
                        }
                        return person;
                    }
                })
                .b0(k_2.E());
    }

    private k_2<Popular> loadPopular() {
        final FXApi api = new FilmixHttpClient(contextRef.get())
                .createSearchService()
                .b(FXApi.class);
        return api.popular();
    }

    // no extra results are loaded for a search
    private k_2<FilmsPageable> loadExtras(final String query, final int page) {
        if (TextUtils.isEmpty(query))
            return k_2.E();
        return k_2.E();
    }

    /**
     * Runs the site search for one page. No request is made for an empty query, and a result with
     * no items is dropped.
     */
    private k_2<FilmsPageable> searchFilms(String query, final int page) {
        if (TextUtils.isEmpty(query))
            return k_2.E();
        final FXApi api = new FilmixHttpClient(contextRef.get())
                .createSearchService()
                .b(FXApi.class);

        // Hashtable rejects null values. The emptiness check above keeps the "story" put from
        // throwing.
        final Map<String, String> params = new Hashtable<>();
        params.put("do", "search");
        params.put("subaction", "search");
        params.put("story", query);
        params.put("simple", "1");
        // The page number itself is sent as search_start, not an item offset.
        params.put("search_start", Integer.toString(page));
        params.put("scf", "fx");
        // The search/{query} page is requested on page 1 only, and its response text is never
        // read. The POST below always uses the same params.
        k_2<String> simple = page > 1
                             ? k_2.E()
                             : api.simpleSearch(query)
                                     .b0(k_2.E());
        return simple
                .x("")
                .L(new g_2<String, k_2<ItemsList>>() {
                    @Override
                    public k_2<ItemsList> apply(String s) {
                        FilmixHttpClient client = new FilmixHttpClient(contextRef.get());
                        return client
                                .createSearchService()
                                .b(FXApi.class)
                                .search(params);
                    }
                })
                .V(new g_2<ItemsList, FilmsPageable>() {
                    @Override
                    public FilmsPageable apply(ItemsList items
                    ) {
                        return new FilmsPageable(items.getItems());
                    }
                })
                .H(new h_2<FilmsPageable>() {
                    @Override
                    public boolean c(FilmsPageable fxFilms) {
                        return fxFilms != null && fxFilms.size() > 0;
                    }
                })
                .b0(k_2.E());
    }

    /**
     * No request is made for a null or empty query.
     */
    public k_2<FXSuggestItem[]> suggest(String query, boolean cached) {
        if (TextUtils.isEmpty(query))
            return k_2.E();
        if (cached)
            return loadSuggestions(query)
                    .r0(searchSuggestions(query));
        else
            return loadSuggestions(query)
                    .r0(searchSuggestions(query));
    }

    /**
     * Builds the filter arguments for FXVidApi. Section codes are joined with "-" into path, and
     * genre codes into kinds. An empty list or an empty string is passed on as null.
     */
    public k_2<FilmsPageable> loadFilms(String type, String genre, String countries,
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
            // In this path "s999" is sent as "s0".
            if (pathPrefix.equalsIgnoreCase("s999")) {
                pathPrefix = "s0";
            }
            // "multserialy" adds "s714" ahead of its own code. Example: type "multserialy", genre
            // "g5" gives path "s714-s93" and kinds "g5".
            if (pathPrefix.equalsIgnoreCase("s93")) {
                pathSections.add("s714");
            }
            pathSections.add(pathPrefix);
        }

        // "animation" and "tvshow" map to no single section, so only these fixed codes make up the
        // path. Example: "animation" with genre "g3" gives path "s7-s14-s714-s93-s999-s0" and
        // kinds "g3-g21".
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
     * A null URL, one under five characters, or one for which t.r returns null gives k_2.E().
     */
    public k_2<FilmixFilmDetails> loadFilmDetails(String url) {
        if (url == null || url.length() < 5)
            return k_2.E();
        final t uri = t.r(url);
        if (uri == null)
            return k_2.E();

        // Details are requested on the current site base, not on the host in the given URL. Only
        // uri.h() is carried over.
        t bUri = t.r(FilmixUtils.getSiteUrl())
                .H(uri.h());

        // Details come from FXVidApi by extracted id, or from the scraped page at bUri. Refs found
        // in VBDbClient are written into the item in place.
        return loadDetailsById(url)
                .r0(loadDetails(bUri).b0(k_2.E()))
                .L(new g_2<FilmixFilmDetails, k_2<FilmixFilmDetails>>() {
                    @Override
                    public k_2<FilmixFilmDetails> apply(final FilmixFilmDetails item) {
                        if (item != null) {
                            return new VBDbClient(contextRef.get())
                                    .fetchRefs(6, item.getId())
                                    .V(new g_2<Refs, FilmixFilmDetails>() {
                                        @Override
                                        public FilmixFilmDetails apply(Refs refs) {
                                            if (refs != null) {
                                                RefsApplier.applyRefs(item, refs);
                                            }
                                            return item;
                                        }
                                    })
                                    .b0(k_2.E())
                                    .x(item);

                        }
                        return k_2.T(item);
                    }
                })
                .L(new g_2<FilmixFilmDetails, k_2<FilmixFilmDetails>>() {
                    @Override
                    public k_2<FilmixFilmDetails> apply(final FilmixFilmDetails item) {
                        // Only serials that are neither FilmixFilmDetailsAn nor FilmixFilmDetailsA
                        // get an episode status refresh from the site.
                        if (item != null && item.isSerial()
                                && !(item instanceof FilmixFilmDetailsAn)
                                && !(item instanceof FilmixFilmDetailsA)
                        ) {
                            return loadUpdateStatus(item.getId())
                                    .r0(loadEpisodesStatus(item.getId()))
                                    .V(new g_2<ShowStatus, FilmixFilmDetails>() {
                                        @Override
                                        public FilmixFilmDetails apply(ShowStatus status) {
                                            // The fetched status replaces the item's status only
                                            // if it is strictly later. Example: item (2,8) with
                                            // fetched (2,10) is replaced, but with fetched (1,12)
                                            // or (2,8) it is kept.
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
                                    .r0(k_2.T(item))
                                    ;
                        }
                        return k_2.T(item);
                    }
                })
                ;
    }

    /**
     * Builds a filter path for the site and the matching FXVidApi arguments. The site list from
     * loadList is used together with the loadFilms result.
     */
    public k_2<FilmsPageable> loadFilteredFilms(String type,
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
        // "q0" means no quality filter. Only "q4" and "qh" set a height for loadFilms, as 2160 and
        // 1080. Any other code goes into the site path only, and qualityValue stays 0.
        if (!TextUtils.isEmpty(quality) && !"q0".equalsIgnoreCase(quality)) {
            params.add(quality);
            if ("q4".equalsIgnoreCase(quality))
                qualityValue = 2160;
            if ("qh".equalsIgnoreCase(quality))
                qualityValue = 1080;
        }

        final k_2<FilmsPageable> old;

        // For "animation" and "tvshow" the fixed codes are added unsorted after the user filters,
        // and the "filters" section is always used.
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
            // The codes are sorted in natural String order and the section code is put first.
            // Example: "filmy", year "2020", genre "g3", quality "qh" gives "s0-g3-qh-y2020".
            Collections.sort(params);
            String family = getSectionCode(type);
            if (!TextUtils.isEmpty(family))
                params.add(0, family.equalsIgnoreCase("s999")
                              ? "s0"
                              : family);

            // Only the known type names switch to the "filters" section. Any other type keeps its
            // own name as the path, with the codes appended.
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

        // With no filters and a plain type this is "", so loadList fetches the bare section.
        String filterArgs = TextUtils.join("-", params);
        old = loadFilms(type, genre, countries, qualityValue, minYear, studio, popularFilter,
                sort, page
        );

        // With filtered set, the loadList result is passed on even when it has no items. Otherwise
        // the predicate below discards a result with no items.
        if (filtered) {
            return old
                    .r0(loadList(st, sort, filterArgs, page))
                    ;
        }
        return old
                .r0(loadList(st, sort, filterArgs, page)
                        .b0(k_2.E())
                        .H(new h_2<FilmsPageable>() {
                            @Override
                            public boolean c(FilmsPageable fxFilms
                            ) throws Exception {
                                return fxFilms != null && fxFilms.size() > 0;
                            }
                        })
                )
                ;

    }

    public k_2<FilmsPageable> loadNewItems(int page, boolean filtered) {
        final FXApi api = new FilmixHttpClient(contextRef.get())
                .createSearchService()
                .b(FXApi.class);
        String url, q;
        // Example: page 3 gives "/page/3/" with cstart "3". Page 1 gives "/" and a null cstart.
        // The full URL on the site base is sent as Referer.
        if (page > 1) {
            url = "/page/" + Integer.toString(page) + "/";
            q = Integer.toString(page);
        } else {
            url = "/";
            q = null;
        }
        final k_2<FilmsPageable> old = loadFilms(null, null, null, 0,
                null, null, null, "date", page
        );

        final String requestedUrl = t.r(FilmixUtils.getSiteUrl())
                .H(url)
                .toString();

        if (filtered) {
            return old
                    .r0(api
                            .newItems(url, q, requestedUrl)
                            .V(new g_2<ItemsList, FilmsPageable>() {
                                @Override
                                public FilmsPageable apply(ItemsList filmixFilms) {
                                    return new FilmsPageable(filmixFilms.getItems());
                                }
                            })
                    );
        }
        return old.r0(api
                .newItems(url, q, requestedUrl)
                .V(new g_2<ItemsList, FilmsPageable>() {
                    @Override
                    public FilmsPageable apply(ItemsList filmixFilms) {
                        return new FilmsPageable(filmixFilms.getItems());
                    }
                })
                .b0(k_2.E())
                .H(new h_2<FilmsPageable>() {
                    @Override
                    public boolean c(FilmsPageable fxFilms
                    ) throws Exception {
                        return fxFilms != null && fxFilms.size() > 0;
                    }
                })
        );
    }

    public k_2<FilmsPageable> loadViewing(int page, boolean filtered) {
        String url;
        // The first page is "/viewing" with no trailing slash. Later pages are "/viewing/page/N/".
        if (page > 1) {
            url = "/viewing/page/" + Integer.toString(page) + "/";
        } else {
            url = "/viewing";
        }
        final t uri = t.r(FilmixUtils.getSiteUrl())
                .H(url);

        k_2<FilmsPageable> old = api.getViewing(page);

        if (filtered) {
            return old.r0(
                    loadNowViewing(uri)
                            .V(new g_2<ItemsList, FilmsPageable>() {
                                @Override
                                public FilmsPageable apply(ItemsList filmixFilms
                                ) throws Exception {
                                    return new FilmsPageable(filmixFilms.getItems());
                                }
                            }))
                           .b0(k_2.E())
                    ;
        }
        return old.r0(
                loadNowViewing(uri)
                        .V(new g_2<ItemsList, FilmsPageable>() {
                            @Override
                            public FilmsPageable apply(ItemsList filmixFilms
                            ) throws Exception {
                                return new FilmsPageable(filmixFilms.getItems());
                            }
                        })
                        .b0(k_2.E())
                        .H(new h_2<FilmsPageable>() {
                            @Override
                            public boolean c(FilmsPageable fxFilms
                            ) throws Exception {
                                return fxFilms != null && fxFilms.size() > 0;
                            }
                        }));
    }

    /**
     * Joins the viewing pages 1 and 2 into one list, with page 1 items first. Items found on both
     * pages are not de-duplicated.
     */
    public k_2<FilmsPageable> loadFirstPages(boolean filtered) {
        return k_2
                .H0(
                        loadViewing(1, filtered)
                                .x(new FilmsPageable()),
                        loadViewing(2, filtered)
                                .x(new FilmsPageable()),
                        new c<FilmsPageable, FilmsPageable, FilmsPageable>() {
                            @Override
                            public FilmsPageable a(FilmsPageable filmixFilms1, FilmsPageable filmixFilms2
                            ) {
                                FilmsPageable result = new FilmsPageable();
                                if (filmixFilms1 != null)
                                    result.addAll(filmixFilms1.getItems());
                                if (filmixFilms2 != null)
                                    result.addAll(filmixFilms2.getItems());
                                return result;
                            }
                        })
                .H(new h_2<FilmsPageable>() {
                    @Override
                    public boolean c(FilmsPageable fxFilms) {
                        return fxFilms != null && fxFilms.size() > 0;
                    }
                })
                .b0(k_2.E())
                .x(new FilmsPageable());
    }

    public k_2<Person> loadPersonInfo(String personId) {
        return api.getPerson(personId)
                .r0(loadPerson(personId));
    }

    /**
     * page reaches api.getPopular only. The site list from loadPopular has no paging, so it is the
     * same for any page.
     */
    public k_2<FilmsPageable> loadPopularFilms(final int page) {
        return api.getPopular(page)
                .r0(loadPopular()
                        .H(new h_2<Popular>() {
                            @Override
                            public boolean c(Popular popular
                            ) throws Exception {
                                return popular != null && popular.size() > 0;
                            }
                        })
                        .V(new g_2<Popular, FilmsPageable>() {
                            @Override
                            public FilmsPageable apply(Popular popular
                            ) throws Exception {
                                return new FilmsPageable(popular.getItems());
                            }
                        })
                ).b0(k_2.E());
    }

    public k_2<FilmsPageable> loadSearch(String q, final int page, boolean isPrivate) {
        if (TextUtils.isEmpty(q))
            return k_2.E();
        // isPrivate has no effect here, because both branches build the same chain.
        k_2<FilmsPageable> news = api.getNewsList(q, page);
        k_2<FilmsPageable> search;
        if (isPrivate) {
            search = news
                    .r0(searchFilms(q, page))
                    ;
        } else {
            search = news
                    .r0(searchFilms(q, page))
                    ;
        }

        // loadExtras is included only for page 1.
        return page == 1
               ? search.r0(loadExtras(q, page))
               : search
                ;
    }

    /**
     * Searches the site for titles from a single year, using year as both bounds. Null or empty
     * query or year gives k_2.E().
     */
    public k_2<List<FilmixFilm>> searchByYear(String query, String year, boolean serials) {
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(year)) {
            return k_2.E();
        }

        final FXApi api = new FilmixHttpClient(contextRef.get())
                .createSearchService()
                .b(FXApi.class);

        // Hashtable rejects null values. The emptiness check above keeps the "story" and year puts
        // from throwing.
        Map<String, String> params = new Hashtable<>();
        params.put("do", "search");
        params.put("subaction", "search");
        params.put("simple", "1");
        params.put("story", query);
        params.put("years_ot", year);
        params.put("years_do", year);
        params.put("scf", "fx");
        // serials picks the category pair: films and multfilms when false, serials and multserials
        // when true. A null or empty item list is dropped.
        if (!serials) {
            params.put("film", "on");
            params.put("multfilm", "on");
            return api.search(params)
                    .V(new g_2<ItemsList, List<FilmixFilm>>() {
                        @Override
                        public List<FilmixFilm> apply(ItemsList items) {
                            return items.getItems();
                        }
                    })
                    .H(new h_2<List<FilmixFilm>>() {
                        @Override
                        public boolean c(List<FilmixFilm> fxFilms
                        ) {
                            return fxFilms != null && fxFilms.size() > 0;
                        }
                    })
                    ;
        } else {
            params.put("serials", "on");
            params.put("multserials", "on");
            return api.search(params)
                    .V(new g_2<ItemsList, List<FilmixFilm>>() {
                        @Override
                        public List<FilmixFilm> apply(ItemsList items) {
                            return items.getItems();
                        }
                    })
                    .H(new h_2<List<FilmixFilm>>() {
                        @Override
                        public boolean c(List<FilmixFilm> fxFilms
                        ) {
                            return fxFilms != null && fxFilms.size() > 0;
                        }
                    })
                    ;
        }
    }

    /**
     * On a "success" reply the persons are parsed from response.error by PersonSearchConverter.
     * Any other type gives an empty PersonsList.
     */
    public k_2<PersonsList> searchPersons(String query) {
        return new FilmixHttpClient(contextRef.get())
                .createDefaultService()
                .b(FXApi.class)
                .personsSearch(query)
                .b0(k_2.E())
                .V(new g_2<PersonsSearchResponse, PersonsList>() {
                    @Override
                    public PersonsList apply(PersonsSearchResponse response) {
                        if (response != null && "success".equalsIgnoreCase(response.type)) {
                            return PersonSearchConverter.parsePersons(response.error);
                        }
                        return new PersonsList();
                    }
                })
                ;
    }

}

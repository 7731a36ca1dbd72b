/*
 * Turns an external link or a launch extra into a film in the app's catalog, opens the matching
 * screen and finishes. handleIntent routes by URI form or by extra key. Direct film pages open at
 * once. Kinopoisk ids go through the local ref store, then the Kinopoisk API. TVDB ids go through
 * the local store, then VBDb cross-references, then a TVDB series lookup. Each network step runs
 * on the io scheduler, delivers on the main thread and is bound to the destroy event. When nothing
 * resolves to a film, the title goes to SearchActivity instead. The fields set during routing
 * decide which screen openFilm opens.
 */
package com.minovex.fs.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.fs.FSApp;
import com.minovex.fs.film.FilmLookup;
import com.minovex.fs.database.FilmRefStore;
import com.minovex.fs.database.FilmRepository;
import com.minovex.fs.entities.DbFilm;
import com.minovex.fs.source.KinopoiskSearch;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.DeepLinks;
import com.minovex.fs.util.DeepLinks.FilmLink;
import com.minovex.fs.util.DeepLinks.LinkBuilder;
import com.trello.rxlifecycle3.android.ActivityEvent;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.hdrezka.HdrezkaApi;
import dkc.video.services.hdrezka.HdrezkaFilm;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.kp.model.KPFilmDetails;
import dkc.video.services.tvdb2.TVDBSeries;
import dkc.video.services.tvdb2.TvdbDataSource;
import dkc.video.services.vbdb.Refs;
import dkc.video.services.vbdb.VBDbClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import okhttp3.HttpUrl;

public class ExtItemsActivity extends BaseActivity {

    /**
     * Set from the showTvdbId extra. A season above 0 makes openFilm open episode details instead
     * of the film page.
     */
    private int seasonNum = 0;
    private int episodeNum = 0;
    /**
     * Set from a TVDB episode link. openFilm uses it only when no positive season number is set.
     */
    private String episodeId = null;
    /**
     * TVDB series id. It is set before loadFilm so that openFilm can pass it to the episode
     * screens.
     */
    private String seriesId = null;
    /**
     * True when the link's tab query parameter is "video". The film screen is then asked for
     * "VIDEOS_TAB".
     */
    private boolean openVideosTab = false;
    /**
     * One container per lookup kind. searchDisposables is cleared before each film search, so only
     * the latest search delivers.
     */
    private CompositeDisposable tvdbDisposables = new CompositeDisposable();
    private CompositeDisposable vbdbDisposables = new CompositeDisposable();
    private CompositeDisposable kpDisposables = new CompositeDisposable();
    private CompositeDisposable searchDisposables = new CompositeDisposable();

    private void onTvdbSeriesFound(TVDBSeries show) {
        if ( show != null )
            loadTvdbSeries(show);
    }

    /**
     * Prefers the resolved film. With only the series, it opens a search for the series title and
     * finishes. With neither, it does nothing and the activity stays open.
     */
    private void routeSearchResult(TVDBSeries show, Film film) {
        if (film != null)
            openFilm(film);
        else if (show != null) {
            Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
            intent.putExtra("query", FilmLookup.getSeriesTitle(show));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Checks in this order: a positive season number opens episode details, then a TVDB episode id
     * opens that episode, otherwise the film page opens. The activity finishes only when a film
     * was given.
     */
    private void openFilm(Film film) {
        if ( film != null ) {
            if (seasonNum > 0) {
                FSApp.openEpisodeDetails(this, film, seriesId, seasonNum, episodeNum);
            }
            else if (!TextUtils.isEmpty(episodeId)) {
                FSApp.openEpisodeByTvDbId(this, film, seriesId, episodeId);
            } else
                FSApp.openFilmActivity(this, null, film.getUrl(), film, openVideosTab ? "VIDEOS_TAB" : null);
            finish();
        }
    }

    /**
     * Resolves a Kinopoisk-sourced film to the app's own film through FilmLookup. Its name and
     * year are shown in the action bar while loading.
     */
    private void loadKpFilmDetails(final Film filmSearch) {
        if (filmSearch == null) return;

        getSupportActionBar().setTitle(filmSearch.getFullName());
        getSupportActionBar().setSubtitle(filmSearch.getYear());

        searchDisposables.clear();
        searchDisposables.add(FilmLookup.loadFilm(getApplicationContext(), filmSearch)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .singleOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(ExtItemsActivity.this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BiConsumer<Film, Throwable>() {
                    @Override
                    public void accept(Film film, Throwable throwable) throws Exception {
                        if ( throwable != null ) {
                            timber.log.Timber.e(throwable, "searchKPFilm %s", filmSearch.getFullName());
                        }
                        onFilmSearched(filmSearch, film);
                    }
                }));
    }

    /**
     * Works like loadKpFilmDetails, but looks up the film from a TVDB series.
     */
    private void loadTvdbSeries(final TVDBSeries show) {
        if (show == null) return;

        getSupportActionBar().setTitle(show.getName());
        getSupportActionBar().setSubtitle(show.getYear());

        searchDisposables.clear();
        searchDisposables.add(FilmLookup.loadFilmBySeries(getApplicationContext(), show)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .single(new Film())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(ExtItemsActivity.this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BiConsumer<Film, Throwable>() {
                    @Override
                    public void accept(Film film, Throwable throwable) throws Exception {
                        if ( throwable != null ) {
                            timber.log.Timber.e(throwable, "searchTVDBShow %s", show.getName());
                        }
                        routeSearchResult(show, film != null && film.isValid() ? film : null);
                    }
                }));
    }

    /**
     * Resolves refs in this order: a stored film by Filmix URL, then a stored film by HDRezka URL,
     * then a ref-store match by Kinopoisk id. If none match, it builds a minimal Film from the
     * first available ref in the same order. That Film is tagged with source id 6, 40 or 15
     * respectively and gets the ref's year when given. Returns null when the refs hold none of the
     * three.
     */
    private static Film findLocalFilm(Context context, Refs refs) {
        if (refs == null) return null;
        if (!TextUtils.isEmpty(refs.filmix)) {
            DbFilm f = new FilmRepository(context).getFilmByUrl(refs.filmix);
            if (f != null) return f;
        }
        if (!TextUtils.isEmpty(refs.hdrezka)) {
            DbFilm f = new FilmRepository(context).getFilmByUrl(refs.hdrezka);
            if (f != null) return f;
        }
        if (!TextUtils.isEmpty(refs.kp)) {
            Film f = new FilmRefStore(context).findByKpId(refs.kp);
            if (f != null) return f;
        }
        if (!TextUtils.isEmpty(refs.filmix)) {
            Film film = new Film();
            film.setSourceId(6);
            film.setId(FilmixUtils.extractFilmId(refs.filmix));
            film.setUrl(refs.filmix);
            if (!TextUtils.isEmpty(refs.year))
                film.setYear(refs.year);
            return film;
        }
        if (!TextUtils.isEmpty(refs.hdrezka)) {
            Film film = new Film();
            film.setSourceId(40);
            film.setId(HdrezkaFilm.getIdFromUrl(refs.hdrezka));
            film.setUrl(refs.hdrezka);
            if (!TextUtils.isEmpty(refs.year))
                film.setYear(refs.year);
            return film;
        }
        if (!TextUtils.isEmpty(refs.kp)) {
            Film film = new Film();
            film.setSourceId(15);
            film.setId(refs.kp);
            // Kinopoisk refs carry only an id, so the film page URL is built from it.
            film.setUrl(KPUrlUtils.buildFilmPageUrl(refs.kp));
            if (!TextUtils.isEmpty(refs.year))
                film.setYear(refs.year);
            return film;
        }
        return null;
    }

    /**
     * Fallback after the VBDb chain fails: fetches the series straight from TVDB and hands it to
     * loadTvdbSeries. On error the series is null and nothing follows.
     */
    private void findTvdbSeries(final String tvdbId) {
        tvdbDisposables.add(new TvdbDataSource(getApplicationContext())
                .getSeries(tvdbId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .singleOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BiConsumer<TVDBSeries, Throwable>() {
                    @Override
                    public void accept(TVDBSeries show, Throwable throwable) throws Exception {
                        if ( throwable != null ) {
                            timber.log.Timber.e(throwable, "searchShowByTVDB %s", tvdbId);
                        }
                        onTvdbSeriesFound(show);
                    }
                }));
    }

    /**
     * Chains a TVDB series fetch into a VBDb refs fetch for the same id, then resolves the refs
     * with findLocalFilm.
     */
    private void findFilmByTvdbSeries(final String tvdbId) {
        final Context context = getApplicationContext();

        vbdbDisposables.add(new TvdbDataSource(getApplicationContext())
                .getSeries(tvdbId)
                .flatMap(new Function<TVDBSeries, Observable<Film>>() {
                    @Override
                    public Observable<Film> apply(final TVDBSeries series) {
                        return new VBDbClient(context)
                                .fetchRefs(50, tvdbId)
                                .flatMap(new Function<Refs, Observable<Film>>() {
                                    @Override
                                    public Observable<Film> apply(Refs refs) {
                                        if (refs != null) {
                                            Film f = findLocalFilm(getApplicationContext(), refs);
                                            if (f != null) {
                                                // Films not of source 50 get a missing year, name,
                                                // original name and poster filled in from the TVDB
                                                // series.
                                                if (f.getSourceId() != 50) {
                                                    if (f.getFirstYear() <= 0) {
                                                        f.setYear(series.getYear());
                                                    }
                                                    if (TextUtils.isEmpty(f.getName())) {
                                                        f.setName(series.getName());
                                                    }
                                                    if (TextUtils.isEmpty(f.getOriginalName())) {
                                                        f.setOriginalName(series.getOriginalName());
                                                    }
                                                    if (TextUtils.isEmpty(f.getPoster())) {
                                                        f.setPoster(series.getPoster());
                                                    }
                                                }
                                                return Observable.just(f);
                                            }
                                        }
                                        return Observable.empty();
                                    }
                                })
                                .onErrorResumeNext(Observable.empty())
                                .defaultIfEmpty(series);
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .singleOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BiConsumer<Film, Throwable>() {
                    @Override
                    public void accept(Film show, Throwable throwable) throws Exception {
                        // When throwable is set, show is null, so only the retry runs.
                        if (throwable != null) {
                            findTvdbSeries(tvdbId);
                        }
                        if (show != null) {
                            // A bare series still needs a film lookup. A resolved film opens
                            // directly.
                            if (show instanceof TVDBSeries)
                                loadTvdbSeries((TVDBSeries) show);
                            else
                                openFilm(show);
                        }
                    }
                }));
    }

    /**
     * Handles hdvb deep links parsed by DeepLinks. Source 50 stores the id as seriesId and starts
     * the asynchronous lookup by TVDB id, returning without finishing. Sources 15, 6 and 40 open
     * the film page built from the id, then finish like every unmatched case, including unparsable
     * links and blank ids.
     */
    private void handleHdvbUri(Uri uri) {
        LinkBuilder linkBuilder;
        if (uri != null && (linkBuilder = DeepLinks.parseLink(uri)) != null) {
            if (linkBuilder instanceof FilmLink) {
                FilmLink flink = (FilmLink) linkBuilder;
                int sourceId = flink.getSourceId();
                String id = flink.getId();
                if (!TextUtils.isEmpty(id)) {
                    switch (sourceId) {
                        case 50: {
                            seriesId = id;
                            loadFilm(id);
                            return;
                        }
                        case 15: {
                            FSApp.openFilmActivity(this, null, KPUrlUtils.buildFilmPageUrl(id),
                                    null, !openVideosTab ? null : "VIDEOS_TAB");
                            break;
                        }
                        case 6: {
                            // The page URL is built from the site root. For example, id 123 gives
                            // "<site root>films/123-hd.html".
                            FSApp.openFilmActivity(this, null, String.format("%sfilms/%s-hd.html",
                                    FilmixUtils.getSiteUrl(), id), null, !openVideosTab ? null : "VIDEOS_TAB");
                            break;
                        }
                        case 40: {
                            FSApp.openFilmActivity(this, null, String.format("%sfilms/top/%s-hd.html",
                                    HdrezkaApi.getBaseUrl(), id), null, !openVideosTab ? null : "VIDEOS_TAB");
                            break;
                        }
                    }
                }
            }
        }
        finish();
    }

    /**
     * View intents are routed by the form of their data URI. Otherwise the extras kpFilm, tvdbShow
     * and showTvdbId are checked in that order, and the first one present wins.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) return;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String uri = intent.getDataString();
            if (!TextUtils.isEmpty(uri)) {
                if (intent.getData() != null)
                    openVideosTab = "video".equalsIgnoreCase(intent.getData().getQueryParameter("tab"));
                if (uri.startsWith("hdvb")) {
                    handleHdvbUri(intent.getData());
                    return;
                }
                // Kinopoisk links are resolved by film id. The activity stays open until the
                // lookup answers.
                if (uri.contains("kinopoisk.ru") || uri.startsWith("kp://")) {
                    String kpId = KPUrlUtils.extractFilmId(uri);
                    if (!TextUtils.isEmpty(kpId)) {
                        searchFilmInKp(kpId);
                    }
                } else if (uri.contains("thetvdb.com") && uri.contains("id=")) {
                    HttpUrl httpUrl = HttpUrl.parse(uri);
                    if (httpUrl != null) {
                        if ("series".equalsIgnoreCase(httpUrl.queryParameter("tab"))) {
                            seriesId = httpUrl.queryParameter("id");
                        } else if ("episode".equalsIgnoreCase(httpUrl.queryParameter("tab"))) {
                            seriesId = httpUrl.queryParameter("seriesid");
                            episodeId = httpUrl.queryParameter("id");
                        }
                        if (!TextUtils.isEmpty(seriesId)) {
                            loadFilm(seriesId);
                        }
                    }
                } else if (uri.contains("hdvbplayer.") || uri.contains("moviesearch.")
                        || uri.contains("miniplayer.")
                        || uri.contains(AppSettings.getFilmInfoHost(getApplicationContext()))
                        || uri.contains(AppSettings.getHdvbPlayerUrl(getApplicationContext()))
                ) {
                    HttpUrl httpUrl = HttpUrl.parse(uri);
                    if (httpUrl != null) {
                        String kpId = httpUrl.queryParameter("kp");
                        if (!TextUtils.isEmpty(kpId) && TextUtils.isDigitsOnly(kpId)) {
                            FSApp.openFilmActivity(this, null, KPUrlUtils.buildFilmPageUrl(kpId)
                                    , null, !openVideosTab ? null : "VIDEOS_TAB");
                            finish();
                            return;
                        }
                        String q = httpUrl.queryParameter("title");
                        if (!TextUtils.isEmpty(q)) {
                            FSApp.openSearchWithQuery(this, q);
                            finish();
                        }
                    }
                } else {
                    // Any other view URI is passed to the film screen unchanged.
                    FSApp.openFilmActivity(this, null, uri, null, !openVideosTab ? null : "VIDEOS_TAB");
                    finish();
                    return;
                }
                // A view intent with a non-empty URI never falls through to extras handling, even
                // when none of its branches acted.
                return;
            }
        }
        Bundle args = intent.getExtras();
        if (args != null) {
            if (args.containsKey("kpFilm")) {
                loadKpFilmDetails((Film) args.getSerializable("kpFilm"));
                return;
            }
            if (args.containsKey("tvdbShow")) {
                loadTvdbSeries((TVDBSeries) args.getSerializable("tvdbShow"));
                return;
            }
            if (args.containsKey("showTvdbId")) {
                // Non-positive ids start no lookup, but the season and episode numbers are still
                // stored.
                int id = args.getInt("showTvdbId");
                episodeNum = args.getInt("episodeNum");
                seasonNum = args.getInt("seasonNum");
                if (id > 0) {
                    loadFilm(seriesId = Integer.toString(id));
                }
                return;
            }
        }
    }

    /**
     * Checks the local ref store first and opens a match without network access. Otherwise it
     * loads details from the Kinopoisk API, and the result is passed on as a Film.
     */
    private void searchFilmInKp(final String kpId) {
        final Film foundFilm = new FilmRefStore(getApplicationContext())
                .findByKpId(kpId);
        if ( foundFilm != null ) {
            openFilm(foundFilm);
            return;
        }
        kpDisposables.add(KinopoiskSearch.createAppApi(getApplicationContext())
                .loadFilmDetails(getApplicationContext(), kpId, null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .singleOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(ExtItemsActivity.this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BiConsumer<KPFilmDetails, Throwable>() {
                    @Override
                    public void accept(KPFilmDetails film, Throwable throwable) throws Exception {
                        if ( throwable != null ) {
                            timber.log.Timber.e(throwable, "searchFilmInKP %s", kpId);
                        }
                        onKpFilmFound(film);
                    }
                }));
    }

    /**
     * Looks in the local ref store by TVDB id first. Only on a miss does the network chain in
     * findFilmByTvdbSeries run.
     */
    private void loadFilm(final String id) {
        final Film foundFilm = new FilmRefStore(getApplicationContext())
                .findByTvdbId(id);
        if ( foundFilm != null ) {
            openFilm(foundFilm);
            return;
        }
        findFilmByTvdbSeries(id);
    }

    private void onKpFilmFound(Film show) {
        if ( show != null )
            loadKpFilmDetails(show);
    }

    /**
     * The search fallback uses the title with year built by FilmLookup, then finishes.
     */
    private void onFilmSearched(Film show, Film film) {
        if (film != null)
            openFilm(film);
        else if (show != null) {
            Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
            intent.putExtra("query", FilmLookup.getTitleWithYear(show));
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ext_items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All routing happens once, from the launching intent.
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the Kinopoisk, TVDB-series and search subscriptions.
        kpDisposables.clear();
        tvdbDisposables.clear();
        searchDisposables.clear();
    }

}

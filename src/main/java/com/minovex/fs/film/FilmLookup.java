/*
 * Static helpers that resolve a film's TVDB, TMDB and kp ids, runtime, backdrop, details,
 * related-film groups and persons, and classify films by genre, URL and flags. Most lookups read
 * FilmRefStore first and return a stored value at once. Otherwise they build RxJava chains whose
 * fallbacks are joined by switchIfEmpty, and what the searches find is usually written back to
 * FilmRefStore, so the next call short-circuits. Network errors are mostly swallowed with
 * onErrorResumeNext(Observable.empty()), so callers see an empty stream or "" rather than an
 * error. isSeries feeds loadTmdbId, loadFilm and BackdropLookup; loadBackdrop hands off to
 * BackdropLookup and BackdropSaver, and loadRuntime hands off to RuntimeLookup.
 */
package com.minovex.fs.film;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.data.app.Suggestion;
import com.minovex.fs.database.FilmRefStore;
import com.minovex.fs.database.FilmRepository;
import com.minovex.fs.entities.KPFilmsGroup;
import com.minovex.fs.source.DataSourceFactory;
import com.minovex.fs.source.KinopoiskSearch;
import com.minovex.fs.util.CategoryUtils;
import com.minovex.fs.util.CommonUtils;
import com.uwetrottmann.tmdb2.entities.TvExternalIds;
import com.uwetrottmann.tmdb2.enumerations.ExternalSource;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.Person;
import dkc.video.services.filmix.FilmixFilm;
import dkc.video.services.filmix.model.FXPerson;
import dkc.video.services.filmix.model.PersonsList;
import dkc.video.services.filmix.model.vidapi.VidApiFilm;
import dkc.video.services.hdrezka.HdrezkaApi;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.kp.model.KPFilm;
import dkc.video.services.kp.model.KPFilmDetails;
import dkc.video.services.kp.model.KPFilmInfo;
import dkc.video.services.kp.model.KPFilmInfoBase;
import dkc.video.services.kp.model.KPFilmInfoExt;
import dkc.video.services.kp.model.KPPersonDetails;
import dkc.video.services.tmdb.TMDBFilm;
import dkc.video.services.tmdb.TmdbSource;
import dkc.video.services.tvdb2.TVDBSeries;
import dkc.video.services.tvdb2.TvdbDataSource;
import dkc.video.services.vbdb.VBDbClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FilmLookup {
    /**
     * Resolves a TVDB id for a film. A stored id wins; otherwise the TMDB external ids are tried
     * first, then a TVDB search by the imdb ref, then a TVDB search by the film itself, and the id
     * that comes out is stored with setTvdbId.
     */
    public static Observable<String> findSeriesId(final Context context, final Film film) {
        if (film != null) {
            FilmRefStore store = new FilmRefStore(context);
            final String id = store.getTvdbId(film);
            // Only a null stored id falls through to the searches; a null film returns empty
            // without any search.
            if (id != null)
                return Observable.fromArray(id);
        } else {
            return Observable.empty();
        }

        // Both stay Observable.empty() when the film is not a FilmWithRefs or its refs lack the matching id.
        Observable<List<TVDBSeries>> seriesByImdb = Observable.empty();
        Observable<String> tvdbIdByTmdb = Observable.empty();
        if (film instanceof FilmWithRefs) {
            final FilmWithRefs fWithRefs = (FilmWithRefs)film;
            final String imdbId = fWithRefs.getRefs().imdb;
            if (!TextUtils.isEmpty(imdbId))
                seriesByImdb = new TvdbDataSource(context).searchSeries(imdbId);

            String tmdbId = fWithRefs.getRefs().tmdb;
            // refs.tmdbshow overrides refs.tmdb when both are set, so tmdb "A" with tmdbshow "B"
            // queries "B".
            if (!TextUtils.isEmpty(fWithRefs.getRefs().tmdbshow))
                tmdbId = fWithRefs.getRefs().tmdbshow;
            if (!TextUtils.isEmpty(tmdbId))
                tvdbIdByTmdb = new TmdbSource("en-US").getMovie(tmdbId).flatMap(new Function<TvExternalIds, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(TvExternalIds tmdbFilm) throws Exception {
                        // When the film had no imdb ref, an imdb id found on TMDB is reported
                        // through notifyRef as a side effect, even if no TVDB id follows.
                        if (TextUtils.isEmpty(imdbId) && !TextUtils.isEmpty(tmdbFilm.imdb_id))
                            new FilmRefStore(context).notifyRef(film, "imdb", tmdbFilm.imdb_id);
                        // Only a positive tvdb_id is emitted, as a decimal string; 0 or null
                        // leaves this branch empty, so the TVDB series search runs instead.
                        if (tmdbFilm != null && tmdbFilm.tvdb_id != null && tmdbFilm.tvdb_id > 0)
                            return Observable.just(Integer.toString(tmdbFilm.tvdb_id));
                        else
                            return Observable.empty();
                    }
                });
        }

        // The film-based TVDB search runs only when the imdb search was empty or was never built.
        Observable<List<TVDBSeries>> seriesSearch = seriesByImdb.switchIfEmpty(new TvdbDataSource(context).searchSeriesForFilm(film));
        Observable<String> tvdbIdSearch = tvdbIdByTmdb.switchIfEmpty(seriesSearch.flatMap(new Function<List<TVDBSeries>, Observable<String>>() {
            @Override
            public Observable<String> apply(List<TVDBSeries> series) {
                if (series != null && series.size() > 0) {
                    // Only the first result is used; its imdb id, if present, is reported through
                    // notifyRef.
                    TVDBSeries firstSeries = series.get(0);
                    if (!TextUtils.isEmpty(firstSeries.getImdbID()))
                        new FilmRefStore(context).notifyRef(film, "imdb", firstSeries.getImdbID());
                    return Observable.just(firstSeries.getId());
                } else {
                    return Observable.empty();
                }

            }
        }));

        return tvdbIdSearch.flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String tvdbId) throws Exception {
                // The id is stored only when it is non-empty, but it is emitted either way.
                if (!TextUtils.isEmpty(tvdbId))
                    new FilmRefStore(context).setTvdbId(film, tvdbId);
                return Observable.just(tvdbId);
            }
        });
    }

    /**
     * Looks up a cached film by a source-specific id: source 15 by kp id, 50 by TVDB id, 51 and 52
     * by TMDB id. Other sources, an empty id or a miss fall back to the URL lookup, and null is
     * returned when both find nothing.
     */
    public static Film findFilm(Context context, int sourceId, String id, String url) {
        Film film = null;

        if (!TextUtils.isEmpty(id)) {
            if (sourceId == 15) {
                film = new FilmRefStore(context).findByKpId(id);
            } else if (sourceId == 50) {
                film = new FilmRefStore(context).findByTvdbId(id);
            } else if (sourceId == 52 || sourceId == 51) {
                film = new FilmRefStore(context).findByTmdbId(id);
            }
        }

        if (film == null && !TextUtils.isEmpty(url)) film = new FilmRepository(context).getFilmByUrl(url);
        return film;
    }

    /**
     * Returns minutes. A FilmWithRefs or Suggestion duration is parsed and divided by 60000, so
     * 5400000 gives 90. A result of 0 or less falls through to refs fetched from VBDbClient and
     * RuntimeLookup, whose errors end as an empty stream.
     */
    public static Observable<Integer> loadRuntime(Context context, Film film) {
        if (film instanceof FilmWithRefs) {
            FilmWithRefs filmWithRefs = (FilmWithRefs) film;
            int runtime = CommonUtils.parseDurationMillis(filmWithRefs.getDuration()) / 60000;
            if (runtime > 0) return Observable.just(runtime);
        }

        if (film instanceof Suggestion) {
            Suggestion suggestion = (Suggestion) film;
            int runtime = CommonUtils.parseDurationMillis(suggestion.getDuration()) / 60000;
            if (runtime > 0) return Observable.just(runtime);
        }

        return new VBDbClient(context)
                .fetchRefs(film.getSourceId(), film.getId())
                .flatMap(new RuntimeLookup(context, film))
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Emits the film itself when it already is a KPFilmDetails. Otherwise it loads details on the
     * io scheduler from the stored kp id, but only if KPUrlUtils.isValidFilmId accepts that id. A
     * missing or rejected id and any error give an empty stream.
     */
    public static Observable<KPFilmDetails> loadKpDetails(final Film film, final Context context) {
        return Observable.just(film).subscribeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(
                new Function<Film, ObservableSource<KPFilmDetails>>() {
                    @Override
                    public ObservableSource<KPFilmDetails> apply(Film film) throws Exception {
                        if (film instanceof KPFilmDetails)
                            return Observable.just((KPFilmDetails)film);

                        String id = new FilmRefStore(context).getKpId(film);
                        if (KPUrlUtils.isValidFilmId(id)) {
                            return KinopoiskSearch.createAppApi(context).loadFilmDetails(context, id, null).subscribeOn(io.reactivex.schedulers.Schedulers.io());
                        }
                        return Observable.empty();
                    }
                }
        ).onErrorResumeNext(Observable.empty());
    }

    /**
     * No details means no groups; otherwise the three lists from the details go to
     * buildFilmsGroups.
     */
    public static Observable<KPFilmsGroup> loadSimilarFilms(final Film film, final Context context) {

        return loadKpDetails(film, context).flatMap(new Function<KPFilmDetails, Observable<KPFilmsGroup>>() {
            @Override
            public Observable<KPFilmsGroup> apply(KPFilmDetails film) {
                return buildFilmsGroups(film.getSimilarFilms(), film.getRelatedFilms(), film.getSequelsAndPrequels(), context);
            }
        });
    }

    /**
     * Emits up to three groups in fixed order (similar, related, then sequels and prequels) and
     * skips any list that is null or empty. Each KPFilmInfoBase is wrapped in a KPFilm, and each
     * group gets a fixed key and a title from string resources. For example, 3 similar, null
     * related and 2 sequels emit two groups.
     */
    public static Observable<KPFilmsGroup> buildFilmsGroups(ArrayList<KPFilmInfoBase> similar, ArrayList<KPFilmInfoBase> related, ArrayList<KPFilmInfoBase> sequels, Context context) {
        List<KPFilmsGroup> groups = new ArrayList<>();
        if (similar != null && similar.size() > 0) {
            KPFilmsGroup group = new KPFilmsGroup();
            for (KPFilmInfoBase kpFilm : similar)
                group.getFilms().add(new KPFilm(kpFilm));
            group.setKey("kp_similar_films");
            group.setTitle(context.getString(R.string.kp_similar_films));
            groups.add(group);
        }
        if (related != null && related.size() > 0) {
            KPFilmsGroup group = new KPFilmsGroup();
            for (KPFilmInfoBase kpFilm : related)
                group.getFilms().add(new KPFilm(kpFilm));
            group.setKey("kp_related_films");
            group.setTitle(context.getString(R.string.kp_related_films));
            groups.add(group);
        }
        if (sequels != null && sequels.size() > 0) {
            KPFilmsGroup group = new KPFilmsGroup();
            for (KPFilmInfoBase kpFilm : sequels)
                group.getFilms().add(new KPFilm(kpFilm));
            group.setKey("kp_sequels_and_prequels_films");
            group.setTitle(context.getString(R.string.kp_sequels_and_prequels_films));
            groups.add(group);
        }
        return Observable.fromIterable(groups);
    }

    /**
     * Source 6 uses the Filmix client, 40 uses HdrezkaApi, and 15 uses Kinopoisk details converted
     * by toPerson. An empty id or any other source gives Observable.empty().
     */
    public static Observable<Person> loadPerson(final Context context, final int sourceId, final String id) {
        // fromCallable defers reading the id until subscription, so the empty-id check and the
        // source choice run when the stream is subscribed.
        return Observable
                .fromCallable(new Callable<String>() {
                    @Override
                    public String call() {
                        return id;
                    }
                })
                .flatMap(new Function<String, Observable<Person>>() {
                    @Override
                    public Observable<Person> apply(String id) {
                        if (TextUtils.isEmpty(id)) return Observable.empty();

                        if (sourceId == 6) {
                            // Only this branch swallows errors and drops null persons; errors from
                            // the source 40 and 15 branches reach the subscriber.
                            return FilmixSource.createClient(context)
                                    .loadPersonInfo(id)
                                    .onErrorResumeNext(Observable.empty())
                                    .filter(new Predicate<Person>() {
                                        @Override
                                        public boolean test(Person person) {
                                            return person != null;
                                        }
                                    });
                        } else if (sourceId == 40) {
                            return new HdrezkaApi().getPerson(context, id);
                        } else if (sourceId == 15) {
                            return KinopoiskSearch.createAppApi(context)
                                    .fetchPersonDetails(id)
                                    .map(new Function<KPPersonDetails, Person>() {
                                        @Override
                                        public Person apply(KPPersonDetails person) {
                                            return toPerson(person);
                                        }
                                    });
                        } else {
                            return Observable.empty();
                        }
                    }
                });
    }

    /**
     * Prefers the original name and falls back to getName. An original name Heat with year 1995
     * gives "Heat (1995)".
     */
    public static String getTitleWithYear(final Film film) {
        String filmName = film.getOriginalName();
        if (TextUtils.isEmpty(filmName))
            filmName = film.getName();
        return String.format("%s (%s)", filmName, film.getYear());
    }

    /**
     * The year is appended only when it is positive, so a first year of 0 leaves the bare name.
     */
    public static String getSeriesTitle(final TVDBSeries series) {
        String seriesTitle = series.getName();
        if (series.getFirstYear() > 0)
            seriesTitle = String.format("%s (%d)", seriesTitle, series.getFirstYear());
        return seriesTitle;
    }

    /**
     * Returns the stored TMDB id if there is one. Otherwise it looks TMDB up by the stored TVDB
     * id, or, without one, by the FilmWithRefs imdb ref, and falls back to a search by film info
     * when that finds nothing. A match stores its id, with the series flag, and its backdrop.
     */
    public static Observable<String> loadTmdbId(final Context context, final Film film) {
        if (film == null) return Observable.empty();
        final boolean series = isSeries(film);
        String id = new FilmRefStore(context).getTmdbId(film);
        if (!TextUtils.isEmpty(id))
            return Observable.just(id);

        Observable<TMDBFilm> tmdbSearch = Observable.empty();
        String tvdbId = new FilmRefStore(context).getTvdbId(film);
        if (!TextUtils.isEmpty(tvdbId)) {
            tmdbSearch = new TmdbSource().findByExternalId(tvdbId, ExternalSource.TVDB_ID);
        } else if (film instanceof FilmWithRefs) {
            String imdbId = ((FilmWithRefs)film).getRefs().imdb;
            if (!TextUtils.isEmpty(imdbId))
                tmdbSearch = new TmdbSource().findByExternalId(imdbId, ExternalSource.IMDB_ID);
        }

        TmdbSource source = new TmdbSource();
        // A null match maps to "", and errors or no match at all end as a single "", which
        // BackdropLookup treats as no id.
        return tmdbSearch.switchIfEmpty(source.findFilmByInfo(film, series))
                .map(new Function<TMDBFilm, String>() {
                    @Override
                    public String apply(TMDBFilm f) {
                        if (f != null) {
                            new FilmRefStore(context).setTmdbId(film, f.getId(), series);
                            if (!TextUtils.isEmpty(f.getBackdrop()))
                                new FilmRefStore(context).setBackdrop(film, f.getBackdrop());
                            return f.getId();
                        }
                        return "";
                    }
                })
                .onErrorResumeNext(Observable.empty()).defaultIfEmpty("");
    }

    /**
     * True when the lowercased genre contains any of the four keywords. Otherwise a FilmWithRefs
     * decides by age rating, so 18 gives true and 16 gives false; any other film, or null, gives
     * false.
     */
    public static boolean isAdult(final Film film) {
        if (film != null) {
            if (!TextUtils.isEmpty(film.getGenre())) {
                String tags = film.getGenre().toLowerCase();
                if (tags.contains("ужас") ||
                    tags.contains("эротика") ||
                    tags.contains("секс") ||
                    tags.contains("взрослы")
                ) {
                    return true;
                }
            }
            if (film instanceof  FilmWithRefs)
                return ((FilmWithRefs)film).getAgeRating() >= 18;
        }
        return false;
    }

    /**
     * Checks in order: an anime/ or animation/ URL, then the FilmWithRefs or FilmixFilm flag, then
     * the genre keyword. The flag's answer is final, so a FilmWithRefs with isAnime false returns
     * false even when its genre matches.
     */
    public static boolean isAnime2(final Film film) {
        if (film != null) {
            if (!TextUtils.isEmpty(film.getUrl()) && (film.getUrl().contains("anime/") || film.getUrl().contains("animation/")))
                return true;
            if (film instanceof FilmWithRefs)
                return ((FilmWithRefs)film).isAnime();
            if (film instanceof FilmixFilm)
                return ((FilmixFilm)film).isAnime();

            if (!TextUtils.isEmpty(film.getGenre()))
                return film.getGenre().toLowerCase().contains("аниме");
        }
        return false;
    }

    /**
     * True for a URL that CategoryUtils takes as a cartoon URL, or for a lowercased genre that
     * contains either keyword; null gives false.
     */
    public static boolean isCartoon(final Film film) {
        if (film != null) {
            if (CategoryUtils.isCartoonUrl(film.getUrl()))
                return true;
            if (!TextUtils.isEmpty(film.getGenre())) {
                if (film.getGenre().toLowerCase().contains("мультфильм"))
                    return true;
                if (film.getGenre().toLowerCase().contains("мультсериал"))
                    return true;
            }
        }
        return false;
    }

    public static boolean isKids(final Film film) {
        if (film != null) {
            return !TextUtils.isEmpty(film.getGenre())
                    && film.getGenre().toLowerCase().contains("детски");
        }
        return false;
    }

    /**
     * Order of checks: VidApi category codes, section URL, the FilmWithRefs serial flag or last
     * season, the genre keyword, then source id 50. The genre check here is lowercased.
     */
    public static boolean isSeries(final Film film) {
        if (film != null) {
            // VidAPI categories that are always treated as series
            if (film instanceof  VidApiFilm) {
                final String cat = ((VidApiFilm)film).getFXCategory();
                if ("s714".equalsIgnoreCase(cat) || "s7".equalsIgnoreCase(cat) || "s93".equalsIgnoreCase(cat)) {
                    return true;
                }
            }

            // A section URL decides first. Only when it is not one is a FilmWithRefs checked,
            // first for the serial flag and then for a last season above 0; a null show status
            // counts as not a series.
            boolean series = CategoryUtils.isSectionUrl(film.getUrl());
            if (!series && film instanceof FilmWithRefs) {
                series = ((FilmWithRefs)film).isSerial();
                if (!series)
                    series = ((FilmWithRefs)film).getShowStatus() != null && ((FilmWithRefs)film).getShowStatus().getLastSeason() > 0;
            }
            if (series) return true;

            // Reached only when the checks above found nothing; a genre keyword or source id 50
            // still makes the film a series.
            if (!TextUtils.isEmpty(film.getGenre()) && film.getGenre().toLowerCase().contains("сериал"))
                return true;
            else if (film.getSourceId() == 50)
                return true;
        }
        return false;
    }

    /**
     * The film's own id is looked up as a kp id. On a miss the film is fetched through
     * DataSourceFactory with the isSeries flag, and the loaded film is stored with that id as its
     * kp id, so the next call for the same film finds it in FilmRefStore.
     */
    public static Observable<Film> loadFilm(Context context, final Film film) {
        Film finded = new FilmRefStore(context).findByKpId(film.getId());
        if (finded != null) return Observable.fromArray(finded);

        return DataSourceFactory
                .getInstance(context)
                .getFilm(film, isSeries(film))
                .map(new Function<Film, Film>() {
                    @Override
                    public Film apply(Film loaded) {
                        if (loaded != null) new FilmRefStore(context).setKpId(loaded, film.getId());
                        return loaded;
                    }
                });
    }

    /**
     * A stored film for the TVDB id wins, and a series without a positive first year gives empty.
     * Otherwise DataSourceFactory is tried first, with its errors turned into empty, then
     * KinopoiskSearch, whose errors still reach the subscriber. A found film is stored under the
     * series' TVDB id.
     */
    public static Observable<Film> loadFilmBySeries(Context context, final TVDBSeries series) {
        Film finded = new FilmRefStore(context).findByTvdbId(series.getId());
        if (finded != null) return Observable.fromArray(finded);

        if (series.getFirstYear() > 0) {
            try {
                return fetchTmdbSeries(context, series)
                        .onErrorResumeNext(Observable.empty())
                        .switchIfEmpty(fetchKpSeries(context, series))
                        .map(new Function<Film, Film>() {
                            @Override
                            public Film apply(Film film) throws Exception {
                                if (film != null) new FilmRefStore(context).setTvdbId(film, series.getId());
                                return film;
                            }
                        });
            } catch (Exception e) {
                // Exceptions while building the chain are logged and turned into Observable.empty().
                timber.log.Timber.e(e);
                return Observable.empty();
            }
        }
        return Observable.empty();
    }

    /**
     * Asks DataSourceFactory for the series with the series flag forced on.
     */
    private  static Observable<Film> fetchTmdbSeries(Context context, TVDBSeries series) {
        return DataSourceFactory
                .getInstance(context)
                .getFilm(series, true);
    }

    private  static Observable<Film> fetchKpSeries(final Context context, TVDBSeries series ) {
        return KinopoiskSearch.searchFilmInfo(context, series)
                .flatMap(new Function<KPFilmInfo, Observable<Film>>() {
                    @Override
                    public Observable<Film> apply(KPFilmInfo info) {
                        // KPFilmInfoExt becomes KPFilmDetails, other info a plain KPFilm; null
                        // info gives Observable.empty().
                        if (info != null) {
                            if (info instanceof KPFilmInfoExt)
                                return Observable.just(new KPFilmDetails(info));
                            else
                                return Observable.just(new KPFilm(info));
                        }
                        return Observable.empty();
                    }
                });
    }

    /**
     * Finds a person id by name. The search through FilmixSource.createApi runs first, and the one
     * through createClient runs only if that emits nothing. The first list item whose name equals
     * the given name, ignoring case, and has a non-empty id is used, and the person is then loaded
     * as source 6 through loadPerson.
     */
    public static Observable<Person> loadPersonByName(final Context context, final int sourceId, final String name) {
        if (TextUtils.isEmpty(name))
            return Observable.empty();

        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                return name;
            }
        }).flatMap(new Function<String, Observable<String>>() {
            @Override
            public Observable<String> apply(String name_) {

                return FilmixSource.createApi(context).searchPersons(name)
                        .switchIfEmpty(FilmixSource.createClient(context).searchPersons(name))
                        .flatMap(new Function<PersonsList, Observable<String>>() {
                    @Override
                    public Observable<String> apply(PersonsList list) {
                        if (list != null) {
                            // Returns from inside the loop, so only the first matching person of
                            // each list is emitted; a list with no match emits nothing.
                            for (FXPerson person : list.getItems()) {
                                if (name.equalsIgnoreCase(person.getName())) {
                                    final String personId = person.getId();
                                    if (!TextUtils.isEmpty(personId))
                                        return Observable.just(personId);
                                }
                            }
                        }
                        return Observable.empty();
                    }
                });

            }
        }).flatMap(new Function<String, Observable<Person>>() {
            @Override
            public Observable<Person> apply(String id) {
                return loadPerson(context, 6, id);
            }
        });
    }

    /**
     * Builds a Person from the details; a null input gives an empty Person. Filmography entries
     * are kept only with a non-empty year and professionKey, and only when the key is not herself
     * in any case and does not contain hrono_titr. An entry with key actor and year 2001 is kept;
     * one with an empty year is dropped.
     */
    private static Person toPerson(final KPPersonDetails kpPerson) {
        Person person = new Person();
        if (kpPerson != null) {
            person.setName(kpPerson.nameRU);
            person.setOriginalName(kpPerson.nameEN);
            person.setPhoto(kpPerson.getPhotoUrl());
            if (kpPerson.filmography != null) {
                for (KPPersonDetails.PersonFilm[] items: kpPerson.filmography) {
                    for (KPPersonDetails.PersonFilm pf : items) {
                        if (!TextUtils.isEmpty(pf.year)
                                && !TextUtils.isEmpty(pf.professionKey)
                                && !"herself".equalsIgnoreCase(pf.professionKey)
                                && !pf.professionKey.contains("hrono_titr")
                        ) {
                            person.add(new KPFilm(pf));
                        }
                    }
                }
            }
        }

        return person;
    }

    /**
     * Unlike the other helpers, this is an instance method. A stored backdrop is returned at once;
     * otherwise the TMDB id from loadTmdbId is handed to BackdropLookup, which fetches and stores
     * the backdrop. No backdrop, or any error, yields a single "".
     */
    public Observable<String> loadBackdrop(Film film, Context context) {
        if (film == null) {
            return Observable.empty();
        }

        String backdrop = new FilmRefStore(context).getBackdrop(film);
        if (!TextUtils.isEmpty(backdrop))
            return Observable.just(backdrop);

        return loadTmdbId(context, film)
                .flatMap(new BackdropLookup(this, film, context))
                .onErrorResumeNext(Observable.empty()).defaultIfEmpty("");
    }
}

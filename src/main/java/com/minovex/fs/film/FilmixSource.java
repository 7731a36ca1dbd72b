/*
 * Finds the Filmix counterpart of a film and fetches its videos, season translations, details,
 * similar titles and account information as RxJava streams. Video, season and similar-film lookups
 * first need a Filmix id. resolveFilmId prefers an id already known for the film (its own id or a
 * URL kept in FilmRefStore); otherwise it searches by original and local title and year, applies
 * film fixes and stores the found URL for later calls. Clients are built from the stored profile
 * through createApi, and the static api field caches one instance for video and season calls until
 * reset or resetApi clears it. Several public streams turn errors into empty results instead of
 * failing.
 */
package com.minovex.fs.film;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.database.FilmFixesImporter;
import com.minovex.fs.database.FilmRefStore;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.CommonUtils;

import com.peldavel.conf.AppConfig;

import dkc.video.hdbox.info.AccountInfo;
import dkc.video.hdbox.profiles.AppProfile;
import dkc.video.hdbox.profiles.ProfileManager;
import dkc.video.services.IPApi;
import dkc.video.services.ServiceUtils;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.SourceInfo;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.extensions.CountriesKt;
import dkc.video.services.filmix.FXVidApi;
import dkc.video.services.filmix.FilmixClient;
import dkc.video.services.filmix.FilmixFilm;
import dkc.video.services.filmix.FilmixFilmDetails;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.filmix.ProfileClient;
import dkc.video.services.filmix.model.ItemsList;
import dkc.video.services.filmix.model.vidapi.FXVidLogin;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FilmixSource {

    /**
     * Shared across all calls. getVideo and getSeasonTranslation fill it lazily, and reset and
     * resetApi set it to null, after which the next call builds a new instance from the current
     * profile.
     */
    private static FXVidApi api;

    /**
     * Films that FilmLookup.isSeries flags are searched only with the series flag set. Other films
     * run the non-series search first and hand the series search to switchIfEmpty.
     */
    public static Observable<FilmixFilm> findFilmixFilms(final Context context, final Film film) {
        // The fallback search is assembled right away, so its client can be created even when the
        // first search finds a match.
        if (FilmLookup.isSeries(film))
            return searchByNames(context, film, true);
        else
            return searchByNames(context, film, false).switchIfEmpty(searchByNames(context, film, true));
    }

    /**
     * Emits at most one film: the first candidate with the exact first year, else the first
     * candidate one year off. A missing year or an empty title yields an empty stream without a
     * request.
     */
    private static Observable<FilmixFilm> searchByTitle(Context context, Film film, String title, boolean hasSeries) {
        if (film == null || film.getFirstYear() <= 0 || TextUtils.isEmpty(title))
            return Observable.empty();

        FilmixClient client = createClient(context);

        return client.searchByYear(title, Integer.toString(film.getFirstYear()), hasSeries)
                .flatMap(new Function<List<FilmixFilm>, Observable<FilmixFilm>>() {
                    @Override
                    public Observable<FilmixFilm> apply(List<FilmixFilm> films) {
                        try {
                            if (films != null) {
                                List<Film> found = new ArrayList<>();
                                for (Film film2 : films) {
                                    // Candidates without a positive year are never compared.
                                    if (film.getFirstYear() <= 0 || film2.getFirstYear() <= 0)
                                        continue;

                                    // A candidate is rejected when both countries are known and
                                    // differ, or when neither of its names matches the film's full
                                    // name. For FilmWithRefs films where either side has an
                                    // original name, it is also rejected when the original names
                                    // do not match.
                                    if ((!TextUtils.isEmpty(film2.getCountry())
                                            && !TextUtils.isEmpty(film.getCountry())
                                            && !CountriesKt.matchesCountry(film2, film.getCountry()))
                                            || !ServiceUtils.namesMatch(film2.getName(), film2.getOriginalName(),
                                            film.getFullName())
                                            || (film instanceof FilmWithRefs
                                            && (!TextUtils.isEmpty(film.getOriginalName()) || !TextUtils.isEmpty(film2.getOriginalName()))
                                            && !ServiceUtils.namesMatch(film2.getOriginalName(), null, film.getOriginalName())))
                                        continue;

                                    // An exact year wins at once, even if a neighbouring-year
                                    // match came earlier. For a 2010 film, candidates 2011 then
                                    // 2010 return the 2010 one, while 2009 then 2011 return the
                                    // 2009 one.
                                    if (film2.getFirstYear() == film.getFirstYear())
                                        return Observable.just((FilmixFilm) film2);
                                    // a neighbouring year is accepted only when no exact match is found
                                    if (film2.getFirstYear() == film.getFirstYear() + 1 ||
                                            film2.getFirstYear() == film.getFirstYear() - 1) {
                                        found.add(film2);
                                    }
                                }
                                if (found.size() > 0)
                                    return Observable.just((FilmixFilm) found.get(0));
                            }
                        } catch (Exception e) {
                            // Failures while matching end the stream empty rather than with an
                            // error, and onErrorResumeNext does the same for request errors.
                            return Observable.empty();
                        }
                        return Observable.empty();
                    }
                }).filter(new Predicate<FilmixFilm>() {
                    @Override
                    public boolean test(FilmixFilm film) {
                        return film != null;
                    }
                }).onErrorResumeNext(Observable.empty());
    }

    /**
     * Both titles are cleaned and then normalized before searching. The original title is searched
     * first, and the local name is passed to switchIfEmpty on that search.
     */
    public static Observable<FilmixFilm> searchByNames(final Context context, Film film, boolean withSeries) {
        String name = ServiceUtils.normalizeTitle(ServiceUtils.cleanTitle(film.getName()));
        String originalName = ServiceUtils.normalizeTitle(ServiceUtils.cleanTitle(film.getOriginalName()));
        // An empty original title makes the first search return empty without a request, so only
        // the local name is searched.
        return searchByTitle(context, film, originalName, withSeries).switchIfEmpty(searchByTitle(context, film, name, withSeries));
    }

    /**
     * Reuses the cached api or creates and caches one. The id comes from resolveFilmId without the
     * series flag, and an empty id yields no videos.
     */
    private static Observable<Video> getVideo(final Context context, final Film film) {
        FXVidApi current = api;
        if (current == null)
            api = current = createApi(context);
        final FXVidApi vidApi = current;

        return resolveFilmId(context, film, false)
                .flatMap(new Function<String, ObservableSource<Video>>() {
                    @Override
                    public ObservableSource<Video> apply(final String id) throws Exception {
                        if (TextUtils.isEmpty(id)) {
                            return Observable.empty();
                        }
                        return vidApi.getFilmVideos(id);
                    }
                });
    }

    /**
     * Uses the same id and client handling as getVideo. The IP lookup runs before the seasons
     * request, and defaultIfEmpty gives it an item, so the request still runs when the lookup
     * emits nothing.
     */
    private static Observable<SeasonTranslation> getSeasonTranslation(final Context context, final Film film, final int season) {
        FXVidApi current = api;
        if (current == null)
            api = current = createApi(context);
        final FXVidApi vidApi = current;

        return resolveFilmId(context, film, false)
                .flatMap(new Function<String, ObservableSource<SeasonTranslation>>() {
                    @Override
                    public ObservableSource<SeasonTranslation> apply(final String id) throws Exception {
                        if (TextUtils.isEmpty(id)) {
                            return Observable.empty();
                        }
                        return new IPApi().getIpInfo(context, true)
                                .defaultIfEmpty(new IPApi.IPInfo())
                                .flatMap(new Function<IPApi.IPInfo, ObservableSource<SeasonTranslation>>() {
                                    @Override
                                    public ObservableSource<SeasonTranslation> apply(IPApi.IPInfo i) throws Exception {
                                        return vidApi.getSeasons(id, season);
                                    }
                                });
                    }
                });
    }

    /**
     * Emits an AccountInfo with, in order of preference: an empty label when there is no profile,
     * the stored email, a username that is a valid email, or else the label loaded from the remote
     * profile.
     */
    public static Maybe<AccountInfo> getAccountInfo(Context context) {
        if (!hasProfile(context))
            return Maybe.just(new AccountInfo(4, ""));

        AppProfile profile = ProfileManager.getProfile(context, 4);
        if (ProfileManager.hasProfile(context, 4)) {
            if (!TextUtils.isEmpty(profile.getEmail()))
                return Maybe.just(new AccountInfo(4, profile.getEmail()));
            else if (CommonUtils.isValidEmail(profile.getUserName()))
                return Maybe.just(new AccountInfo(4, profile.getUserName()));
        }
        // The remote load falls back to an empty label when the response, its details or its label
        // is missing, and also when the load fails.
        return ProfileClient.loadProfile(context,
                AppConfig.getString(context, "app_url_filmix_pro", null),
                profile.getUserName(), profile.getPw())
                .toMaybe()
                .flatMap(new Function<SourceInfo, Maybe<AccountInfo>>() {
                    @Override
                    public Maybe<AccountInfo> apply(SourceInfo info) throws Exception {
                        return info == null || info.getDetails() == null || TextUtils.isEmpty(info.getDetails().getLabel())
                                ? Maybe.empty()
                                : Maybe.just(new AccountInfo(4, info.getDetails().getLabel()));
                    }
                })
                .onErrorResumeNext(Maybe.empty())
                .defaultIfEmpty(new AccountInfo(4, ""));
    }

    /**
     * Returns empty for an empty id, or when AppSettings reports no film category, without
     * building a client.
     */
    public static Observable<FilmixFilmDetails> getDetails(final Context context, final String id) {
        if (TextUtils.isEmpty(id))
            return Observable.empty();

        if (!AppSettings.hasFilmCategory(context))
            return Observable.empty();

        FilmixClient client = createClient(context);

        return client.loadFilmDetails(id)
                .map(new Function<FilmixFilmDetails, FilmixFilmDetails>() {
                    @Override
                    public FilmixFilmDetails apply(FilmixFilmDetails film) throws Exception {
                        if (film != null && film.getRefs() != null) {
                            // A KP id that is non-empty and not "0" fills an empty kp ref and is
                            // also saved to FilmRefStore, so later KP lookups for this film can
                            // find it.
                            if (!TextUtils.isEmpty(film.getKPId()) && !"0".equalsIgnoreCase(film.getKPId()) && TextUtils.isEmpty(film.getRefs().kp)) {
                                film.getRefs().kp = film.getKPId();
                                new FilmRefStore(context).setKpId(film, film.getKPId());
                            }
                            // Only a true finished ref is copied; false leaves the details' own
                            // flag unchanged.
                            if (film.getRefs().finished)
                                film.setFinished(film.getRefs().finished);
                        }
                        return film;
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .filter(new Predicate<FilmixFilmDetails>() {
                    @Override
                    public boolean test(FilmixFilmDetails film) {
                        return film != null;
                    }
                });
    }

    /**
     * A film with source id 6 and a non-null id uses that id as is. Other films fall back to the
     * Filmix URL stored in FilmRefStore, and an empty extracted id gives an empty stream.
     */
    public static Observable<String> getFilmixId(Context context, Film film) {
        if (film != null && film.getSourceId() == 6 && film.getId() != null)
            return Observable.just(film.getId());

        String videoId = new FilmRefStore(context).getFilmixUrl(film);
        videoId = FilmixUtils.extractFilmId(videoId);
        if (!TextUtils.isEmpty(videoId))
            return Observable.just(videoId);
        return Observable.empty();
    }

    /**
     * Waits for the IP lookup first, defaulted when it emits nothing, then loads videos; any error
     * ends the stream empty.
     */
    static Observable<Video> getVideoWithIp(final Context context, final Film film) {
        return new IPApi().getIpInfo(context, true)
                .defaultIfEmpty(new IPApi.IPInfo())
                .flatMap(new Function<IPApi.IPInfo, ObservableSource<Video>>() {
                    @Override
                    public ObservableSource<Video> apply(IPApi.IPInfo i) throws Exception {
                        return getVideo(context, film);
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    static Observable<SeasonTranslation> getSeasonTranslationWithIp(final Context context, final Film film, final int season) {
        return getSeasonTranslation(context, film, season)
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Runs on the io scheduler. Details that already carry similar films return a copy of that
     * list. Otherwise the Filmix id is looked up and related items are fetched with a newly
     * created api rather than the cached one. No id, or an empty related list, gives an empty
     * stream.
     */
    public static Observable<List<Film>> getSimilarFilms(Film film, final Context context) {
        return Observable.just(film)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Film, ObservableSource<List<Film>>>() {
                    @Override
                    public ObservableSource<List<Film>> apply(Film film) throws Exception {
                        if (film instanceof FilmixFilmDetails) {
                            ArrayList<Film> similar = ((FilmixFilmDetails) film).getSimilar();
                            if (similar != null && similar.size() > 0) {
                                return Observable.just((List<Film>) new ArrayList<Film>(similar));
                            }
                        }

                        return getFilmixId(context, film)
                                .flatMap(new Function<String, ObservableSource<List<Film>>>() {
                                    @Override
                                    public ObservableSource<List<Film>> apply(String id) throws Exception {
                                        FXVidApi api = createApi(context);
                                        return api.getRelated(id).flatMap(new Function<ItemsList, ObservableSource<List<Film>>>() {
                                            @Override
                                            public ObservableSource<List<Film>> apply(ItemsList films) throws Exception {
                                                if (films != null && films.size() > 0) {
                                                    return Observable.just((List<Film>) new ArrayList<Film>(films.getItems()));
                                                }
                                                return Observable.empty();
                                            }
                                        });
                                    }
                                });
                    }
                });
    }

    /**
     * Uses the profile's username and password when a profile is stored; otherwise the api is
     * built from the context alone.
     */
    public static FXVidApi createApi(final Context context) {
        AppProfile profile = ProfileManager.getProfile(context, 4);
        if (profile != null)
            return new FXVidApi(context, profile.getUserName(), profile.getPw());
        else
            return new FXVidApi(context);
    }

    public static FilmixClient createClient(final Context context) {
        return new FilmixClient(context, createApi(context));
    }

    public static boolean hasProfile(final Context context) {
        return ProfileManager.hasProfile(context, 4);
    }

    /**
     * Returns true only when a profile exists and its profile info starts with "2". Info starting
     * with "1" is false here but true for isPremiumOrPlus, and no profile or empty info gives
     * false.
     */
    public static boolean isPremium(Context context) {
        AppProfile profile = ProfileManager.hasProfile(context, 4) ? ProfileManager.getProfile(context, 4) : null;
        if (profile != null && !TextUtils.isEmpty(profile.getProfileInfo())) {
            return profile.getProfileInfo().startsWith("2");
        }
        return false;
    }

    public static boolean isPremiumOrPlus(Context context) {
        AppProfile profile = ProfileManager.hasProfile(context, 4) ? ProfileManager.getProfile(context, 4) : null;
        if (profile != null && !TextUtils.isEmpty(profile.getProfileInfo())) {
            return profile.getProfileInfo().startsWith("2") || profile.getProfileInfo().startsWith("1");
        }
        return false;
    }

    /**
     * Clears the cached api before logging out both login holders, so the next video or season
     * call builds a fresh api from the current profile.
     */
    public static void reset(Context context) {
        api = null;
        FXVidLogin.Companion.logout();
        FXVidApi.logout(context);
        clearState(context);
    }

    /**
     * Tries the known id first; the title search runs only when getFilmixId is empty. As in
     * findFilmixFilms, the search chain is assembled eagerly.
     */
    public static Observable<String> resolveFilmId(final Context context, final Film film, boolean hasSeries) {
        return getFilmixId(context, film).switchIfEmpty(searchByNames(context, film, hasSeries)
                .flatMap(new Function<FilmixFilm, ObservableSource<FilmixFilm>>() {
                    @Override
                    public ObservableSource<FilmixFilm> apply(FilmixFilm f) throws Exception {
                        // defaultIfEmpty keeps the found film when no fix applies.
                        return FilmFixesImporter.applyFilmFixes(context, f)
                                .toObservable()
                                .defaultIfEmpty(f);
                    }
                })
                .flatMap(new Function<FilmixFilm, Observable<String>>() {
                    @Override
                    public Observable<String> apply(FilmixFilm f) {
                        if (f != null) {
                            // Saving the URL lets the next getFilmixId call find this film's id
                            // without searching again.
                            new FilmRefStore(context).setFilmixUrl(film, f.getUrl());
                            return Observable.just(f.getId());
                        }
                        return Observable.empty();
                    }
                }));
    }

    public static void clearState(Context context) {
    }

    /**
     * Drops only the cached api, without logging out or clearing state.
     */
    public static void resetApi(Context context) {
        api = null;
    }
}

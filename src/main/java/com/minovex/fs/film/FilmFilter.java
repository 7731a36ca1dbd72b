/*
 * Removes films from a caller's list in place, according to a FilterOptions built from explicit
 * flags and app configuration. filterWithSettings fills the options, adding the parental age limit
 * and, on request, country flags from AppConfig, and hands them to filterByProfile.
 * filterByProfile walks the list once and drops any film that matches an enabled rule; the first
 * matching rule removes it. applyParentalFilters is a preset that turns on only the anime rule
 * from AppSettings plus the configured age limit. The list must be mutable because entries are
 * removed by index.
 */
package com.minovex.fs.film;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.config.RemoteConfigManager;
import com.minovex.fs.database.FavoritesDao;
import com.minovex.fs.database.WatchHistoryDb;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.ContentFilter;

import com.peldavel.conf.AppConfig;

import app.settings.FilmListMatcher;
import app.ui.FilterOptions;
import dkc.video.network.config.model.FilmsList;
import dkc.video.services.entities.Film;
import dkc.video.services.filmix.FilmixFilm;

import java.util.List;

public class FilmFilter {

    /**
     * Country, news, watched and TV rules stay off here; only the anime setting and the configured
     * parental age reach filterByProfile.
     */
    public static <T extends Film> void applyParentalFilters(Context context, List<T> films) {
        filterWithSettings(context, films, false, false, false, AppSettings.isHideAnime(context), false);
    }

    /**
     * Disabled or null options and null or empty lists return before any store is opened.
     */
    private static <T extends Film> void filterByProfile(Context context, List<T> films, FilterOptions filter) {
        if (films == null || films.size() == 0 || filter == null || !filter.isEnabled())
            return;
        // Each lookup source is created only when its rule is on; for example, with hideWatched
        // false no WatchHistoryDb is built and the watched check is skipped through its null test.
        FilmsList filmList = filter.isHideNews() ? new RemoteConfigManager().loadFilmsList(context) : null;
        WatchHistoryDb history = filter.isHideWatched() ? new WatchHistoryDb(context) : null;
        FavoritesDao db = filter.isHideFavorites() ? new FavoritesDao(context) : null;

        for (int i = 0; i < films.size(); i++) {
            T film = films.get(i);
            //remove no original names
            if (filter.isHideNoOriginalName() && TextUtils.isEmpty(film.getOriginalName())) {
                films.remove(i);
                // Stepping i back after a removal keeps the next film from being skipped: removing
                // B from [A, B, C] at i = 1 shifts C to index 1, i becomes 0, and the loop's i++
                // revisits index 1.
                i--;
                continue;
            }
            //remove no allowed by maxAge
            if (filter.getMaxAge() >= 0 && !ContentFilter.isAgeAllowed(filter.getMaxAge(), film)) {
                // A negative max age leaves the age rule off; otherwise ContentFilter decides for
                // each film.
                films.remove(i);
                i--;
                continue;
            }
            //remove anime
            if (filter.isHideAnime() && FilmLookup.isAnime2(film)) {
                films.remove(i);
                i--;
                continue;
            }
            //remove tv-shows
            if (filter.isHideTv() && film instanceof FilmixFilm && ((FilmixFilm) film).isTV()) {
                films.remove(i);
                i--;
                continue;
            }
            //remove news
            if (filmList != null && filter.isHideNews()) {
                // With news hiding on, films without a positive first year are dropped outright,
                // before genre or list matching is tried.
                if (film.getFirstYear() <= 0) {
                    films.remove(i);
                    i--;
                    continue;
                } else {
                    // The genre is compared case-insensitively with a fixed Russian genre label,
                    // and the remote films list is consulted only when the genre is non-null, so a
                    // film with no genre is never matched against that list.
                    if (film.getGenre() != null
                            && (film.getGenre().equalsIgnoreCase("новости киноиндустрии")
                            || FilmListMatcher.matchesFilmList(film, filmList))) {
                        films.remove(i);
                        i--;
                        continue;
                    }
                }
            }
            //remove watched
            if (history != null && filter.isHideWatched() && (history.hasShowStarted(film) || history.hasAnyEpisodes(film))) {
                // A film counts as watched when the history reports a started show or any stored
                // episodes.
                films.remove(i);
                i--;
                continue;
            }
            // Favorites are hidden only when FavoritesDao reports the film finished; other
            // favorites stay.
            if (db != null && filter.isHideFavorites() && db.isFinished(film)) {
                films.remove(i);
                i--;
                continue;
            }
            //remove by counties
            boolean hidden = filter.isHideRu() && film instanceof FilmixFilm && ((FilmixFilm) film).isRU();
            // The Filmix RU flag short-circuits the text test. Otherwise the lowercased country
            // string is searched for the Russian and Ukrainian spellings of each enabled country;
            // for example, country text containing "россия" with hideRu on gives hidden = true.
            String country = film.getCountry();
            if (!TextUtils.isEmpty(country) && !hidden) {
                country = country.toLowerCase();
                hidden = (filter.isHideRu() && (country.contains("россия") || country.contains("росія")))
                        || (filter.isHideUa() && (country.contains("украина") || country.contains("україна")))
                        || (filter.isHideKorea() && country.contains("корея"))
                        || (filter.isHideIndia() && (country.contains("индия") || country.contains("індія")))
                        || (filter.isHideTurkey() && (country.contains("турция") || country.contains("туреччина")));
            }
            if (hidden) {
                films.remove(i);
                i--;
            }
        }
    }

    /**
     * Builds enabled FilterOptions from the flags and applies them to films in place through
     * filterByProfile.
     */
    public static <T extends Film> void filterWithSettings(Context context,
                                                           List<T> films,
                                                           boolean filterByCountry,
                                                           boolean hideNews,
                                                           boolean hideWatched,
                                                           boolean hideAnime,
                                                           boolean hideTvShows) {
        FilterOptions filter = new FilterOptions();
        filter.setEnabled(true);
        filter.setHideNews(hideNews);
        filter.setHideWatched(hideWatched);
        filter.setHideAnime(hideAnime);
        filter.setHideTv(hideTvShows);

        // The age limit is set only when parental control is on and the stored age is a non-empty
        // digit string, so "16" sets 16, while "" or "16+" leaves the age rule at its
        // FilterOptions default.
        if (AppConfig.getBoolean(context, "parental_control_enabled", false)) {
            String maxAgeStr = AppConfig.getString(context, "parental_control_age", "");
            if (!TextUtils.isEmpty(maxAgeStr) && TextUtils.isDigitsOnly(maxAgeStr)) {
                filter.setMaxAge(Integer.parseInt(maxAgeStr));
            }
        }

        // Country flags are read from AppConfig only when requested; otherwise they keep
        // FilterOptions' defaults.
        if (filterByCountry) {

            filter.setHideRu(AppConfig.getBoolean(context, "hide_ru_films_in_cat", false));
            filter.setHideUa(AppConfig.getBoolean(context, "hide_ua_films_in_cat", false));
            filter.setHideTurkey(AppConfig.getBoolean(context, "hide_tr_films_in_cat", false));
            filter.setHideIndia(AppConfig.getBoolean(context, "hide_ind_films_in_cat", false));
            filter.setHideKorea(AppConfig.getBoolean(context, "hide_kr_films_in_cat", false));
        }

        filterByProfile(context, films, filter);
    }
}

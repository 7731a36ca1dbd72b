/*
 * Adds or removes a film in a profile's favorites and tells content observers about the change.
 * scheduleFavorite checks its input, resolves a category string from the film and hands off to
 * addFavorite or removeFavorite. Each of those opens a FavoritesDao, applies the change and calls
 * notifyChange on favorites URIs built from the profile and category. resolveCategory derives the
 * category from the film's concrete type, from its category id or genre, or from a category
 * matched by its URL.
 */
package app.favorites;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.data.providers.VideoItemsProvider;
import com.minovex.fs.database.FavoritesDao;
import com.minovex.fs.entities.Category;
import com.minovex.fs.entities.RXCategory;
import com.minovex.fs.film.FilmLookup;
import com.minovex.fs.util.UrlUtils;

import dkc.video.services.entities.Film;
import dkc.video.services.filmix.FilmixFilmDetails;
import dkc.video.services.hdrezka.HdrezkaFilmDetails;
import dkc.video.services.kp.model.KPFilm;

import logging.core.ErrorLogger;

public class FavoriteScheduler {

    /**
     * Returns false when the film is null or the profile id is empty. Otherwise it returns the
     * helper's result, which is also false when the helper's own checks fail or when it catches
     * and logs an exception.
     */
    public static boolean scheduleFavorite(Context context, String profileId, Film film, boolean add) {
        if (film == null || TextUtils.isEmpty(profileId)) {
            return false;
        }

        ErrorLogger.info("ScheduleWork: fav worker %s", film.getUrl());

        String category = resolveCategory(context, film);

        return add ? addFavorite(context, profileId, category, film) : removeFavorite(context, profileId, category, film);
    }

    private static boolean addFavorite(Context mContext, String profileId, String category, Film film) {
        try {
            if (mContext == null || film == null || film.getUrl() == null || TextUtils.isEmpty(profileId))
                return false;

            if (TextUtils.isEmpty(category)) {
                category = resolveCategory(mContext, film);
            }

            // Falls back to "films", so the entry is always stored with a non-empty category; for
            // example, a film with an empty id resolves to "" and is filed under "films".
            if (TextUtils.isEmpty(category)) {
                category = "films";
            }

            if (!TextUtils.isEmpty(category)) {
                FavoritesDao favDao = new FavoritesDao(mContext);
                favDao.addFavorite(film, profileId, category);
                mContext.getContentResolver().notifyChange(VideoItemsProvider.favoritesUri(profileId, category), null);
            }
            // Adding a favorite also notifies the history observers; removing does not.
            VideoItemsProvider.notifyHistoryChanged(mContext);

            return true;
        } catch (Exception e) {
            ErrorLogger.e(e);
        }
        return false;
    }


    /**
     * The row is deleted before the category is known, so it is removed even when no category
     * resolves, but in that case no change notification is sent.
     */
    private static boolean removeFavorite(Context mContext, String profileId, String category, Film film) {
        try {
            if (mContext == null || film == null || film.getUrl() == null || TextUtils.isEmpty(profileId))
                return false;

            FavoritesDao favDao = new FavoritesDao(mContext);
            favDao.deleteFavorite(film, profileId);
            if (TextUtils.isEmpty(category)) {
                category = resolveCategory(mContext, film);
            }
            if (!TextUtils.isEmpty(category)) {
                mContext.getContentResolver().notifyChange(VideoItemsProvider.favoritesUri(profileId, category), null);
                mContext.getContentResolver().notifyChange(VideoItemsProvider.favoritesUri(profileId, "all"), null);
                mContext.getContentResolver().notifyChange(VideoItemsProvider.categoryUri(profileId), null);
            }
            return true;
        } catch (Exception e) {
            ErrorLogger.e(e);
        }
        return false;
    }

    /**
     * Branches run in order: Filmix details, then a URL-matched RXCategory, then KPFilm. A null
     * film, an empty id or no match gives an empty string.
     */
    public static String resolveCategory(Context context, Film film) {
        if (film == null || TextUtils.isEmpty(film.getId())) {
            return "";
        }

        // The anime check comes first. The category id then matches either spelling
        // case-insensitively: for example, "Multserialy" gives "cartoonserials", and any other id,
        // null included, gives "films".
        if (film instanceof FilmixFilmDetails) {
            if (FilmLookup.isAnime2(film)) {
                return "anime";
            }
            FilmixFilmDetails fixFilm = (FilmixFilmDetails) film;
            return "serialy".equalsIgnoreCase(fixFilm.getCategoryId()) || "serials".equalsIgnoreCase(fixFilm.getCategoryId()) ?
                    "serials" : "multserialy".equalsIgnoreCase(fixFilm.getCategoryId()) || "multserials".equalsIgnoreCase(fixFilm.getCategoryId()) ?
                    "cartoonserials" : "multfilmy".equalsIgnoreCase(fixFilm.getCategoryId()) || "multfilms".equalsIgnoreCase(fixFilm.getCategoryId()) ?
                    "cartoons" : "films";
        }

        Category cat = UrlUtils.findCategory(context, film.getUrl());
        if (cat != null && cat instanceof RXCategory) {
            RXCategory rxCat = (RXCategory) cat;
            // Known category URLs map to fixed names. Otherwise a Hdrezka film whose lowercased
            // genre contains "мультсериал" gives "cartoonserials", and anything else returns the
            // category URL itself.
            return "series".equalsIgnoreCase(rxCat.getUrl()) ?
                    "serials" : "show".equalsIgnoreCase(rxCat.getUrl()) ?
                    "tvshow" : "animation".equalsIgnoreCase(rxCat.getUrl()) ?
                    "cartoons" :
                    film instanceof HdrezkaFilmDetails && ((HdrezkaFilmDetails) film).getGenre().toLowerCase().contains("мультсериал") ? "cartoonserials" :
                            rxCat.getUrl();
        }

        if (film instanceof KPFilm) {
            KPFilm kpFilm = (KPFilm) film;

            // The genre is matched as a lowercase substring, so "Мультфильм" with isSerial true
            // gives "cartoonserials".
            if (kpFilm.getGenre() != null && kpFilm.getGenre().toLowerCase().contains("мультфильм")) {
                return kpFilm.isSerial() ? "cartoonserials" : "cartoons";
            }

            return kpFilm.isSerial() ? "serials" : "films";
        }

        return "";
    }
}

/*
 * Decides whether a film may be shown, using config flags for hiding anime and for parental
 * control. isAllowed checks the anime flag first; then, when parental control is on and a numeric
 * age is set, it defers to isAgeAllowed, which uses the age rating or keyword matches in the
 * description and genre.
 */
package com.minovex.fs.util;

import android.content.Context;
import android.text.TextUtils;

import com.peldavel.conf.AppConfig;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;

public class ContentFilter {

    public static boolean isAllowed(Context context, FilmWithRefs film) {
        if (film == null) return true;
        boolean showAnime = !AppConfig.getBoolean(context, "hide_anime", false);
        boolean parentalCtrl = AppConfig.getBoolean(context, "parental_control_enabled", false);
        if (!showAnime && film.isAnime()) {
            return false;
        }
        if (parentalCtrl) {
            String parentalAgeStr = AppConfig.getString(context, "parental_control_age", "");
            // A missing or non-numeric age setting skips the age check, so the film is allowed.
            if (!TextUtils.isEmpty(parentalAgeStr) && TextUtils.isDigitsOnly(parentalAgeStr)) {
                int parentalAge = Integer.parseInt(parentalAgeStr);

                if (!isAgeAllowed(parentalAge, (Film) film)) {
                    return false;
                }
            }

        }
        return true;
    }

    public static boolean isAgeAllowed(int age, Film film) {
        if (film == null) return true;
        // Ages of 18 and over allow everything. A positive rating decides on its own: rating 16
        // with age 12 is refused. Rating 0 falls back to the keyword checks, and horror is refused
        // only under 16.
        if (age >= 18) return true;
        if (film instanceof FilmWithRefs) {
            if (((FilmWithRefs) film).getAgeRating() > 0) {
                return ((FilmWithRefs) film).getAgeRating() <= age;
            }

            if (!TextUtils.isEmpty(((FilmWithRefs) film).getDescription())) {
                String descr = ((FilmWithRefs) film).getDescription().toLowerCase();
                if (descr.contains("эротика") || descr.contains("секс")) {
                    return false;
                }
            }

        }
        if (!TextUtils.isEmpty(film.getGenre())) {
            String genre = film.getGenre().toLowerCase();
            if (genre.contains("эротика") || genre.contains("секс") ||
                    genre.contains("взрослых") || (genre.contains("ужас") && age < 16)) {
                return false;
            }
        }
        return true;
    }

}

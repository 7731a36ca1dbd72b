/*
 * Merges a Refs lookup into a film: it attaches the refs, fills in the KP id when the film lacks
 * one, and sets an age rating derived from refs.ageLimits when the film has none. A null film or
 * null refs returns the film unchanged.
 */
package dkc.video.services.vbdb;

import android.text.TextUtils;

import dkc.video.services.VideoUtils;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.filmix.FilmixFilmDetails;
import dkc.video.services.hdrezka.HdrezkaFilmDetails;
import dkc.video.services.kp.model.KPFilm;

public class RefsApplier {
    public static FilmWithRefs applyRefs(FilmWithRefs film, Refs refs) {
        if (refs != null && film != null) {
            String kp = film.getKPId();
            if (TextUtils.isEmpty(kp))
                kp = refs.kp;
            // The film's own id is read before setRefs, and getKPId is checked again afterwards,
            // so an id present at that point is kept and refs.kp only fills one that is still
            // empty.
            film.setRefs(refs);
            if (TextUtils.isEmpty(film.getKPId()) && !TextUtils.isEmpty(kp))
                film.setKPId(kp);

            if (film.getAgeRating() <= 0) {
                int age = VideoUtils.getAgeRating(refs.ageLimits);
                if (age > 0) {
                    // Only these three film types receive the age; any other FilmWithRefs keeps
                    // its rating of zero or below.
                    if (film instanceof FilmixFilmDetails)
                        ((FilmixFilmDetails) film).setAgeRating(age);
                    if (film instanceof HdrezkaFilmDetails)
                        ((HdrezkaFilmDetails) film).setAgeRating(age);
                    if (film instanceof KPFilm)
                        ((KPFilm) film).setAgeRating(age);
                }
            }
        }
        return film;
    }
}

package app.settings;

import dkc.video.network.config.model.FilmsList;
import dkc.video.services.entities.Film;

public class FilmListMatcher {
    /**
     * A null list for the film's source gives false without checking the other lists. Any other
     * source id always gives false.
     */
    public static boolean matchesFilmList(Film film, FilmsList list) {
        if (film == null || list == null) return false;
        // Source ids 15, 6 and 40 are looked up in the kp, fx and rz lists
        if (film.getSourceId() == 15 && list.kp != null)
            return list.kp.contains(film.getId());
        if (film.getSourceId() == 6 && list.fx != null)
            return list.fx.contains(film.getId());
        if (film.getSourceId() == 40 && list.rz != null)
            return list.rz.contains(film.getId());
        return false;
    }
}

package dkc.video.services;

import dkc.video.services.entities.Film;

/**
 * Title cleaning and matching as ServiceUtils does it, under the names some callers use.
 */
public class TitleUtils {
    /**
     * A name for a search query.
     */
    public static String normalize(String title) {
        return ServiceUtils.normalizeName(title);
    }

    public static String normalizeTitle(String title) {
        return ServiceUtils.normalizeTitle(title);
    }

    public static boolean matches(Film film, String title) {
        return ServiceUtils.matchesTitle(film, title);
    }
}

package dkc.video.services;

import dkc.video.services.entities.Film;

/**
 * Name matching as ServiceUtils does it, under the names some callers use.
 */
public class NameUtils {
    public static String cleanTitle(String title) {
        return ServiceUtils.cleanTitle(title);
    }

    public static boolean matchesAnyName(String name, String originalName, String fullName) {
        return ServiceUtils.namesMatch(name, originalName, fullName);
    }

    public static boolean matchesName(Film film, String name) {
        return ServiceUtils.matchesTitle(film, name);
    }

    public static String normalizeTitle(String title) {
        return ServiceUtils.normalizeTitle(title);
    }
}

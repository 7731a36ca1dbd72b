package dkc.video.services;

import android.text.TextUtils;

import dkc.video.services.entities.Film;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

/**
 * Title handling shared by the services: cleaning names for queries and file names, and matching
 * a found title against a film's names ("Name / Alt / Original").
 */
public class ServiceUtils {
    private static final Pattern APOSTROPHES = Pattern.compile("['’`]");
    /**
     * Punctuation becomes a space; "/" is kept, it separates alternative names.
     */
    private static final Pattern PUNCTUATION = Pattern.compile("[\\p{Punct}«»“”„…–—&&[^/]]");
    private static final Pattern BRACKETS = Pattern.compile("\\([^)]*\\)|\\[[^\\]]*\\]");
    private static final Pattern FILE_NAME_CHARS = Pattern.compile("[\\\\:*?\"<>|]");
    private static final Pattern SPACES = Pattern.compile("\\s+");

    private static String collapse(String text) {
        return SPACES.matcher(text).replaceAll(" ").trim();
    }

    /**
     * Drops bracketed parts, e.g. "Матрица (1999) [HD]" gives "Матрица". Null gives "".
     */
    public static String cleanTitle(String title) {
        if (TextUtils.isEmpty(title)) return "";
        return collapse(BRACKETS.matcher(title).replaceAll(" "));
    }

    /**
     * Drops the characters a file name cannot hold (\ : * ? " < > |). Null gives "".
     */
    public static String cleanName(String name) {
        if (TextUtils.isEmpty(name)) return "";
        return collapse(FILE_NAME_CHARS.matcher(name.replace('\u00A0', ' ')).replaceAll(" "));
    }

    /**
     * Same case, "ё" as "е", apostrophes dropped and other punctuation as single spaces, e.g.
     * "Ocean's Eleven: Part 1" gives "Oceans Eleven Part 1". Null gives "".
     */
    public static String normalizeTitle(String title) {
        if (TextUtils.isEmpty(title)) return "";
        String s = title.replace('\u00A0', ' ').replace('ё', 'е').replace('Ё', 'Е');
        s = APOSTROPHES.matcher(s).replaceAll("");
        s = PUNCTUATION.matcher(s).replaceAll(" ");
        return collapse(s);
    }

    /**
     * One name for a search query: cleaned of brackets and normalized, with "/" as a space.
     */
    public static String normalizeName(String name) {
        return collapse(normalizeTitle(cleanTitle(name)).replace('/', ' '));
    }

    public static String normalizeQuery(String query) {
        return collapse(normalizeTitle(query).replace('/', ' '));
    }

    public static String prepareQuery(String name) {
        return normalizeName(name);
    }

    /**
     * Lower-case form of normalizeName for search links.
     */
    public static String toSearchTerm(String name) {
        return normalizeName(name).toLowerCase(Locale.ROOT);
    }

    /**
     * Names separated by "/", trimmed, without empty ones; null gives an empty list.
     */
    public static List<String> splitNames(String names) {
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(names)) {
            for (String name : names.split("/")) {
                name = name.trim();
                if (!TextUtils.isEmpty(name))
                    result.add(name);
            }
        }
        return result;
    }

    private static boolean sameTitle(String title1, String title2) {
        String t1 = normalizeTitle(title1);
        return !TextUtils.isEmpty(t1) && t1.equalsIgnoreCase(normalizeTitle(title2));
    }

    /**
     * True when name or originalName (either may hold several "/" names) equals one of the names
     * in fullName, ignoring case and punctuation.
     */
    public static boolean namesMatch(String name, String originalName, String fullName) {
        List<String> names = splitNames(name);
        names.addAll(splitNames(originalName));
        List<String> targets = splitNames(fullName);
        for (String n : names) {
            for (String t : targets) {
                if (sameTitle(n, t))
                    return true;
            }
        }
        return false;
    }

    public static boolean titleMatches(String name, String originalName, String fullName) {
        return namesMatch(name, originalName, fullName);
    }

    public static boolean matchTitle(String name, String originalName, String fullName) {
        return namesMatch(name, originalName, fullName);
    }

    /**
     * True when one of the film's names equals one of the names in title.
     */
    public static boolean matchesTitle(Film film, String title) {
        return film != null && namesMatch(title, null, film.getFullName());
    }

    public static boolean matches(Film film, String title) {
        return matchesTitle(film, title);
    }

    /**
     * The first item whose names match the film's, preferring one whose original name matches
     * too; with checkYear the first years must be equal. Null when none matches.
     */
    public static <T extends Film> T findBestMatch(List<T> items, Film film, boolean checkYear) {
        if (items == null || film == null) return null;
        T nameMatch = null;
        for (T item : items) {
            if (item == null) continue;
            if (checkYear && item.getFirstYear() != film.getFirstYear()) continue;
            if (!namesMatch(item.getName(), item.getOriginalName(), film.getFullName())) continue;
            if (!TextUtils.isEmpty(item.getOriginalName()) && !TextUtils.isEmpty(film.getOriginalName())
                    && !namesMatch(item.getOriginalName(), null, film.getOriginalName())) {
                if (nameMatch == null) nameMatch = item;
                continue;
            }
            return item;
        }
        return nameMatch;
    }

    public static boolean isEnglish(String text) {
        return VideoUtils.isEnglish(text);
    }

    public static boolean isOriginalTranslation(String translation) {
        if (TextUtils.isEmpty(translation)) return false;
        String t = translation.toLowerCase();
        return t.contains("оригинал") || t.contains("original") || t.contains("без перевода");
    }

    public static boolean isRussianTranslation(String translation) {
        if (TextUtils.isEmpty(translation)) return false;
        String t = translation.toLowerCase();
        return t.contains("рус") || t.contains("russian");
    }

    /**
     * The frame height told by a stream url ("720p.mp4", "/1080/"), 0 when none.
     */
    public static int extractQuality(String url) {
        return VideoUtils.getQualityFromUrl(url);
    }

    /**
     * url made absolute on host (a host name or a full url), or null when it cannot be parsed.
     */
    public static HttpUrl parseUrl(String url, String host) {
        return VideoUtils.buildHttpUrl(url, host);
    }
}

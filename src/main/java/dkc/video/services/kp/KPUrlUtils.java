package dkc.video.services.kp;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KPUrlUtils {

    private static Pattern filmPathPattern = Pattern.compile("/(film|movie|series|filmDetail)/(\\d+)", Pattern.DOTALL);
    private static Pattern filmSlugPattern = Pattern.compile("/film/[^/]+-(\\d+)", Pattern.DOTALL);

    /**
     * Null or empty input is returned unchanged. After URLEncoder runs, "+" becomes "%20", so "a
     * b" turns into "a%20b", and any "*" the encoder leaves becomes "%2A".
     */
    static String encodeQueryValue(String input) {
        if (input == null || input.length() == 0) return input;
        String manual = input.replace("!", "%21")
                .replace("(", "%28")
                .replace(")", "%29")
                .replace("'", "%27")
                .replace(":", "%3A")
                .replace(";", "%3B")
                .replace("?", "%3F")
                .replace(",", "%2C")
                .replace("@", "%40")
                .replace("*", "%2A");
        try {
            return URLEncoder
                    .encode(input, "UTF-8")
                    .replace("+", "%20")
                    .replace("*", "%2A");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is unavailable, the input is returned with only the manual replacements
            // applied.
            e.printStackTrace();
            return manual;
        }
    }

    public static String buildPosterUrl(String kpId) {
        return kpId != null && kpId.length() > 0
                ? String.format("https://st.kp.yandex.net/images/film_big/%s.jpg", kpId)
                : "";
    }

    /**
     * The slug form is tried first. For "/film/2001-title-555" the path pattern alone would give
     * "2001", while the slug pattern gives "555". A plain "/film/326/" has no dash, so it falls
     * through to the path pattern. Returns "" when nothing matches.
     */
    public static String extractFilmId(String filmUrl) {
        if (!TextUtils.isEmpty(filmUrl)) {
            Matcher m = filmSlugPattern.matcher(filmUrl);
            if (m.find()) {
                return m.group(1);
            } else {
                m = filmPathPattern.matcher(filmUrl);
                if (m.find()) return m.group(2);
            }
        }
        return "";
    }

    public static String buildFilmPageUrl(String filmId) {
        return !TextUtils.isEmpty(filmId) ?
                String.format("http://www.kinopoisk.ru/film/%s/", filmId) : "";
    }

    public static String buildIphonePosterUrl(String kpId) {
        return kpId != null && kpId.length() > 0
                ? String.format("https://st.kp.yandex.net/images/film_iphone/iphone360_%s.jpg", kpId)
                : "";
    }

    public static boolean isValidFilmId(String id) {
        // "0" counts as no id.
        return !TextUtils.isEmpty(id) && !"0".equalsIgnoreCase(id);
    }
}

/*
 * Static helpers for the video site's URLs, ids and dates. init loads the site, thumbnail and
 * partner API URLs from configuration and settings, then resets the shared HTTP client.
 * normalizeUrl and buildFilmUrl read the resulting siteUrl, so init must run first for configured
 * hosts to apply. The other methods parse film ids, person ids, language codes and timestamps from
 * strings.
 */
package dkc.video.services.filmix;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppSettings;
import com.peldavel.conf.AppConfig;
import dkc.video.services.VideoUtils;
import dkc.video.services.filmix.network.FilmixHttpClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

public class FilmixUtils {
    private static String siteUrl = "https://filmix.ac/";
    public static String thumbsUrl = "https://thumbs.bookdline.live/";
    private static Pattern filmUrlPattern = Pattern.compile("filmix.*?\\.[a-z]+.?(\\/[^\\/]+){1,2}\\/(\\d+)-([a-zA-Z0-9_-]+)", Pattern.DOTALL);
    private static Pattern personPattern = Pattern.compile("\\/person\\/([a-zA-Z_\\-0-9-]+)", Pattern.DOTALL);
    static String partnerApiUrl = "http://203.0.113.27/partner_api/";
    /**
     * Created lazily and touched only inside the synchronized parseDate, since SimpleDateFormat is
     * not thread-safe.
     */
    private static SimpleDateFormat dateFormat;

    public static void setDebugEnabled(boolean debugEnabled) {
    }

    // Moves the given url onto the host of the current site url
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) return url;
        HttpUrl ht = HttpUrl.parse(siteUrl);
        if (ht != null) {
            HttpUrl uh = HttpUrl.parse(url);
            // A host that starts with the checked prefix and is longer than 12 characters gets a
            // slash after the prefix and is normalized again. replace changes every occurrence in
            // the URL, and the new host is exactly the 9-character prefix, so the recursion stops
            // after one step.
            if (uh != null && uh.host().startsWith("filmix.co") && uh.host().length() > 12) {
                url = url.replace("filmix.co", "filmix.co/");
                return FilmixUtils.normalizeUrl(url);
            }
            // Otherwise VideoUtils rebuilds the URL on the site host, and the URL takes the site's
            // scheme; if the site URL or the rebuild fails to parse, the input is returned
            // unchanged.
            uh = VideoUtils.buildHttpUrl(url, ht.host());
            if (uh != null) {
                HttpUrl.Builder builder = uh.newBuilder();
                builder.scheme(ht.scheme());
                url = builder.toString();
            }
        }
        return url;
    }

    public static String getSiteUrl() {
        return siteUrl;
    }

    /**
     * Extracts the numeric film id from a filmix film page url.
     *
     * @return film id or null
     */
    public static String extractFilmId(String rawText) {
        String result = null;
        if (!TextUtils.isEmpty(rawText)) {
            // Group 2 is the digits before the first dash in the last path segment, e.g. a path
            // /films/12345-name gives 12345; the text must also contain the site name and a dotted
            // domain before that path.
            Matcher m = filmUrlPattern.matcher(rawText);
            if (m.find()) result = m.group(2);
        }
        return result;
    }

    /**
     * The id sits between a fixed category segment and a fixed slug.
     */
    public static String buildFilmUrl(String id) {
        return String.format("%s/fantastika/%s-endgame-2000.html", getSiteUrl(), id);
    }

    /**
     * Returns 3 when the lowercased, trimmed text contains [eng] or (eng), else 1 when
     * VideoUtils.isUkrainian accepts it, else 2; empty or null input returns 5.
     */
    public static int detectLanguageId(String translation) {
        if(!TextUtils.isEmpty(translation)) {
            translation = translation.toLowerCase().trim();
            if (translation.contains("[eng]") || translation.contains("(eng)")) return 3;
            if(VideoUtils.isUkrainian(translation)) return 1;
            return 2;
        }
        return 5;
    }

    public static String extractPersonId(String source) {
        String result = null;
        if (!TextUtils.isEmpty(source)) {
            // The input is lowercased first, so the returned id is lowercase, e.g.
            // /Person/Some-Name gives some-name.
            Matcher m = personPattern.matcher(source.toLowerCase());
            if (m.find()) result = m.group(1);
        }
        return result;
    }

    public static boolean isValidId(String id) {
        // Accepts only a non-empty, digits-only id that does not start with 0101, e.g. 0101234 is
        // rejected and 12345 accepted.
        return !TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id) && !id.startsWith("0101");
    }

    public static boolean isNotPlaceholder(String id) {
        if(TextUtils.isEmpty(id)) return false;
        // Unlike isValidId, this rejects 010101 anywhere in the id and does not require digits.
        return !id.contains("010101");
    }

    /**
     * Returns epoch milliseconds, or 0 for empty input, a parse failure or a non-positive time.
     */
    public static synchronized long parseDate(String date) {
        if(!TextUtils.isEmpty(date)) {
            try {
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                }
                final Date dd = dateFormat.parse(date);
                if (dd != null) {
                    final long d = dd.getTime();
                    if (d > 0) return d;
                }
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    public static void init(Context context) {
        if(context == null) return;
        // The site URL is set first because the thumbnail URL falls back to it when filmix_st is
        // not set.
        HttpUrl ht = HttpUrl.parse(AppConfig.getString(context, "FILMIX_WS", siteUrl));
        if (ht != null) siteUrl = ht.toString();

        ht = AppSettings.getSourceUrl(context, "filmix_st");
        if (ht != null) thumbsUrl = ht.toString();
        else thumbsUrl = siteUrl;

        ht = AppSettings.getSourceUrl(context, "fxpapi");
        if (ht != null) {
            HttpUrl.Builder builder = ht.newBuilder();
            // The partner API URL becomes the fxpapi setting with a partner_api path segment
            // appended; without that setting the default stays.
            builder.addPathSegment("partner_api");
            partnerApiUrl = builder.toString();
        }

        // Reset last, after all URLs have been updated.
        FilmixHttpClient.resetSharedClient();
    }
}

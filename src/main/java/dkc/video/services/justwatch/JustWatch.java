package dkc.video.services.justwatch;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Links to the JustWatch search page of the user's country, for the countries JustWatch covers.
 */
public class JustWatch {
    private static final Set<String> COUNTRIES = new HashSet<>(Arrays.asList(
            "ru", "ua", "by", "kz", "us", "gb", "de", "fr", "it", "es", "pl", "lt", "lv", "ee",
            "cz", "ca", "au", "tr", "il", "pt", "nl", "se", "fi", "no", "dk"));

    private final String country;

    public JustWatch(String countryCode) {
        this.country = countryCode == null ? "" : countryCode.trim().toLowerCase(Locale.ROOT);
    }

    public boolean isAvailable() {
        return COUNTRIES.contains(country);
    }

    /**
     * The search page for the title; isSerial narrows it to shows, otherwise to movies.
     */
    public String buildUrl(String title, boolean isSerial) {
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("www.justwatch.com")
                .appendPath(country)
                .appendPath("search");
        if (!TextUtils.isEmpty(title))
            builder.appendQueryParameter("q", title);
        builder.appendQueryParameter("content_type", isSerial ? "show" : "movie");
        return builder.build().toString();
    }
}

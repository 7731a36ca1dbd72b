package com.battlelancer.seriesguide.api;

import android.os.Bundle;

import java.util.Date;

/**
 * Stand-in for seriesguide-api's Movie (not served): the movie SeriesGuide asks an extension
 * about, carried as a Bundle (release date in milliseconds).
 */
public class Movie {
    private static final String KEY_TITLE = "title";
    private static final String KEY_RELEASE_DATE = "releaseDate";

    private final Bundle data;

    private Movie(Bundle data) {
        this.data = data;
    }

    public static Movie fromBundle(Bundle bundle) {
        return new Movie(bundle == null ? new Bundle() : new Bundle(bundle));
    }

    public String getTitle() {
        return data.getString(KEY_TITLE);
    }

    /** Null when the movie has no release date. */
    public Date getReleaseDate() {
        return data.containsKey(KEY_RELEASE_DATE) ? new Date(data.getLong(KEY_RELEASE_DATE)) : null;
    }

    public Bundle toBundle() {
        return new Bundle(data);
    }
}

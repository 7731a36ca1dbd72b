package com.battlelancer.seriesguide.api;

import android.os.Bundle;

/**
 * Stand-in for seriesguide-api's Episode (not served): the episode SeriesGuide asks an extension
 * about, carried as a Bundle.
 */
public class Episode {
    private static final String KEY_NUMBER = "number";
    private static final String KEY_SEASON = "season";
    private static final String KEY_SHOW_TVDBID = "showTvdbId";

    private final Bundle data;

    private Episode(Bundle data) {
        this.data = data;
    }

    public static Episode fromBundle(Bundle bundle) {
        return new Episode(bundle == null ? new Bundle() : new Bundle(bundle));
    }

    public Integer getNumber() {
        return data.getInt(KEY_NUMBER);
    }

    public Integer getSeason() {
        return data.getInt(KEY_SEASON);
    }

    public Integer getShowTvdbId() {
        return data.getInt(KEY_SHOW_TVDBID);
    }

    public Bundle toBundle() {
        return new Bundle(data);
    }
}

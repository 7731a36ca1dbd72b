/*
 * Answers two kinds of ad-gating questions: whether the feature flags enable ads, and whether a
 * stored show time for either ad kind falls within the last ten minutes.
 */
package com.minovex.fs.ads;

import android.content.Context;

import com.peldavel.conf.AdConfig;
import app.features.FeatureFlags;

import java.util.concurrent.TimeUnit;

public class AdHelper {

    static boolean isAdEnabled(Context context) {
        return FeatureFlags.areAdsEnabled(context);
    }

    /**
     * A stored time of zero or less means the ad was never shown. Otherwise a show 9 minutes ago
     * gives true and one 10 minutes ago gives false.
     */
    static boolean wasVasRecentlyShown(Context context) {
        final long adPlayed = AdConfig.getVasShownTime(context);
        if (adPlayed <= 0)
            return false;

        return System.currentTimeMillis() - adPlayed < TimeUnit.MINUTES.toMillis(10);
    }

    static boolean wasVidRecentlyShown(Context context) {
        final long adPlayed = AdConfig.getVidShownTime(context);
        if (adPlayed <= 0)
            return false;

        return System.currentTimeMillis() - adPlayed < TimeUnit.MINUTES.toMillis(10);
    }
}

package com.peldavel.load;

/**
 * Events of the ad loaders: interstitial failed or shown, banner failed (time to refresh the
 * place) or loaded (the banner now holds the place, paused until its next refresh).
 */
public interface AdCallback {
    void onAdFailed();

    void onAdShown();

    void onBannerRefresh();

    void onPause();
}

package com.minovex.fs.ads;

import android.app.Activity;
import android.view.View;

/**
 * Banner slot of a screen that shows no interstitials: the InterstitialManager banner tied to the
 * screen's lifecycle.
 */
public class AdManager extends InterstitialManager {

    public void init(Activity activity, View bannerLayout) {
        attachBanner(activity, bannerLayout);
        onHostResumed(activity);
    }

    public void destroy() {
        releaseBanner();
    }

    public void pause(Activity activity) {
        pauseAd();
    }

    public void resume(Activity activity) {
        onHostResumed(activity);
    }
}

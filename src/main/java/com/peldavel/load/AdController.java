package com.peldavel.load;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Loads and shows the interstitial and banner ads.
 */
public interface AdController {
    boolean loadInterstitial(Activity reference);

    boolean showInterstitial(Activity reference);

    boolean showBanner(Activity activity, RelativeLayout layout);

    void pause();

    void setTvMode(boolean tv);

    void destroy();
}

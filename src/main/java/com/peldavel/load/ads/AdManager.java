/*
 * Implements AdController by delegating to a banner loader made once in the constructor and an
 * interstitial loader rebuilt on each loadInterstitial. The interstitial queue is built by
 * loadInterstitial and walked by showInterstitial, so both must be called in that order for an ad
 * to be requested. The tv flag is kept here and passed to the interstitial calls.
 */
package com.peldavel.load.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.peldavel.load.AdCallback;
import com.peldavel.load.AdController;

public class AdManager implements AdController {

    private final AdCallback callback;

    /**
     * Replaced on every loadInterstitial; the earlier instance is dropped without destroy.
     */
    private InterstitialLoader interstitialLoader;
    private final BannerAdLoader bannerLoader;

    private boolean tv = false;

    public AdManager(AdCallback callback) {
        this.callback = callback;
        this.bannerLoader = new BannerAdLoader(callback);
    }

    @Override
    public boolean loadInterstitial(Activity reference) {
        this.interstitialLoader = new InterstitialLoader(callback);
        // Only fills the network queue; no request is made until showInterstitial.
        this.interstitialLoader.start(reference, isTv());
        // Returns true whatever start did.
        return true;
    }

    @Override
    public boolean showInterstitial(Activity reference) {
        // A loader created here has an empty queue, so show reports onAdFailed yet still
        // returns true.
        if (this.interstitialLoader == null) {
            this.interstitialLoader = new InterstitialLoader(callback);
        }
        return interstitialLoader.show(reference, isTv());
    }

    @Override
    public void pause() {

    }

    @Override
    public void setTvMode(boolean tv) {
        this.tv = tv;
    }

    @Override
    public void destroy() {
        // destroy removes the banner view and then calls the interstitial loader's destroy.
        if (bannerLoader != null) {
            bannerLoader.destroy();
        }
        if (interstitialLoader != null) {
            interstitialLoader.destroy();
        }
    }

    @Override
    public boolean showBanner(Activity activity, RelativeLayout layout) {
        // A null layout is rejected later, inside BannerAdLoader.showBanner.
        if (bannerLoader == null || activity == null) {
            return false;
        }

        return bannerLoader.showBanner(activity, layout);
    }

    public boolean isTv() {
        return tv;
    }
}

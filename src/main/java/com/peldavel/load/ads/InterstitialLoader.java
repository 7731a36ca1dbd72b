/*
 * Interstitial side of AdLoader: start only fills the queue, and show attaches an activity and
 * runs nextNetwork, so requests begin at show. loadAd builds an InterstitialAd for the slot and
 * loads it; onLoad shows it straight away, onDisplay reports onAdShown, and onNoAd posts
 * nextNetwork to move on. A drained queue reports onAdFailed.
 */
package com.peldavel.load.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.peldavel.load.AdCallback;
import com.my.target.ads.InterstitialAd;

import java.lang.ref.WeakReference;

public class InterstitialLoader extends AdLoader implements InterstitialAd.InterstitialAdListener {

    /**
     * Replaced by each successful loadAd call.
     */
    private InterstitialAd interstitial;

    private final AdCallback callback;

    public InterstitialLoader(AdCallback callback) {
        // Selects the interstitial priority key in buildNetworkOrder and the slot lookup in
        // getSlotId.
        this.adType = 2;
        this.callback = callback;
    }

    @Override
    protected void onFailed() {
        if (callback != null) {
            callback.onAdFailed();
        }
    }

    @Override
    protected boolean loadAd(Activity activity) {
        if (activity == null) {
            return false;
        }

        String slotId = getSlotId(activity);
        if (TextUtils.isEmpty(slotId)) {
            return false;
        }

        try {
            // A non-numeric slot id throws; the catch returns false so the next network is tried.
            interstitial = new InterstitialAd(Integer.parseInt(slotId), activity);
            interstitial.setListener(this);
            interstitial.load();

            return true;
        } catch (Exception ex) {
            timber.log.Timber.e(ex);
        }
        return false;
    }

    @Override
    protected void nextNetwork() {
        super.nextNetwork();
    }

    /**
     * Stores the activity and builds the queue; no network request is made here.
     */
    public void start(Activity activity, boolean tv) {
        super.prepareNetworks(activity);
    }

    protected void notifyDisplayed() {
        if (callback != null) {
            callback.onAdShown();
        }
    }

    protected void destroy() {
    }

    /**
     * Replaces the activity but keeps the queue from start. Without a prior start the queue is
     * empty, so onAdFailed fires at once.
     */
    public boolean show(Activity activity, boolean tv) {
        if (activity == null) {
            return false;
        }

        // The ad is created with this activity, which may differ from the one passed to start.
        this.activityRef = new WeakReference<>(activity);
        nextNetwork();
        return true;
    }

    /**
     * Shows the instance that finished loading, as passed to the callback.
     */
    @Override
    public void onLoad(InterstitialAd interstitialAd) {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    @Override
    public void onNoAd(String reason, InterstitialAd interstitialAd) {
        // Deferred so the next attempt runs after this SDK callback returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                nextNetwork();
            }
        });
    }

    @Override
    public void onClick(InterstitialAd interstitialAd) {

    }

    @Override
    public void onDisplay(InterstitialAd interstitialAd) {
        // adType is 2 from the constructor, so the callback fires unless that field is changed
        // afterward.
        if (this.adType == 2) {
            notifyDisplayed();
        }
    }

    @Override
    public void onDismiss(InterstitialAd interstitialAd) {

    }

    @Override
    public void onVideoCompleted(InterstitialAd interstitialAd) {

    }
}

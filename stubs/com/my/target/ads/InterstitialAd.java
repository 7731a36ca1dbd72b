// Stand-in for com.my.target.ads.InterstitialAd (myTarget SDK, not served by the registry): only
// the members the app calls. No ad network is reached, so every load answers "no ad" through the
// listener, the way the SDK reports an empty fill; show has nothing to show.
package com.my.target.ads;

import android.content.Context;

public class InterstitialAd {

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);
    }

    private final int slotId;
    private InterstitialAdListener listener;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null)
            listener.onNoAd("no ad network for slot " + slotId, this);
    }

    public void show() {
    }
}

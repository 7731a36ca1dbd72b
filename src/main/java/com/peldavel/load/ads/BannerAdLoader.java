/*
 * Banner side of AdLoader: showBanner records the target layout, fills the queue and calls
 * nextNetwork. loadAd replaces any previous MyTargetView with a new one for the slot, adds it to
 * the layout at 50 dp high and loads it. onNoAd posts nextNetwork to the handler, so the next
 * attempt runs after the SDK callback returns, and each advance first empties the layout. Loading
 * or showing reports onPause on the callback; a drained queue reports onBannerRefresh.
 */
package com.peldavel.load.ads;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.peldavel.load.AdCallback;
import com.my.target.ads.MyTargetView;

import java.lang.ref.WeakReference;

public class BannerAdLoader extends AdLoader implements MyTargetView.MyTargetViewListener {

    private MyTargetView banner;

    private final AdCallback callback;
    /**
     * Weak, so a detached layout can be collected; nextNetwork checks it before each attempt.
     */
    private WeakReference<RelativeLayout> container;

    public BannerAdLoader(AdCallback callback) {
        this.adType = 1;
        this.callback = callback;
    }

    @Override
    protected void onFailed() {
        if (callback != null) {
            callback.onBannerRefresh();
        }
    }

    @Override
    protected boolean loadAd(Activity activity) {
        // Same API 21 cutoff as the base class, checked again here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return false;
        }

        String slotId = getSlotId(activity);
        if (TextUtils.isEmpty(slotId)) {
            return false;
        }

        try {
            if (banner != null) {
                banner.destroy();
            }
            banner = new MyTargetView(activity);
            // A non-numeric slot id throws, is caught below, and returns false so nextNetwork
            // tries the next name.
            int slotNumber = Integer.parseInt(slotId);

            banner.init(slotNumber);

            // 50 dp converted to pixels; at density 2.0 this is 100 px tall and full width.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics())));

            // Needs container set; a collected layout makes get() null, the exception is caught
            // and the attempt counts as failed.
            container.get().addView(banner, layoutParams);
            banner.setListener(this);

            banner.load();
            return true;
        } catch (Exception ex) {
            timber.log.Timber.e(ex);
        }

        return false;
    }

    @Override
    protected void nextNetwork() {
        // If the layout is gone the queue is abandoned and onBannerRefresh fires at once.
        if (container.get() == null) {
            onFailed();
            return;
        }

        // Clears the view from the previous failed attempt before the next one adds its own.
        container.get().removeAllViews();
        super.nextNetwork();
    }

    public void destroy() {
        if (banner != null) {
            banner.destroy();
        }

        // container is null until showBanner has run, so both checks are needed.
        if (container != null && container.get() != null) {
            container.get().removeAllViews();
        }
    }

    @Override
    public void onLoad(MyTargetView mtv) {
        notifyLoaded();
    }

    public void notifyLoaded() {
        if (callback != null) {
            callback.onPause();
        }
    }

    public boolean showBanner(Activity activity, RelativeLayout layout) {
        if (layout == null || activity == null) {
            return false;
        }

        // Refills the queue from scratch, so each call starts a new round of attempts.
        prepareNetworks(activity);

        // Must be set before nextNetwork, which dereferences it on its first line.
        this.container = new WeakReference<>(layout);
        nextNetwork();

        return true;
    }

    @Override
    public void onNoAd(String reason, MyTargetView mTargetView) {
        // Deferred through the handler rather than called inside the SDK callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                nextNetwork();
            }
        });
    }

    /**
     * onShow also reports loaded, so the callback can see onPause twice for one banner.
     */
    @Override
    public void onShow(MyTargetView mtv) {
        notifyLoaded();
    }

    @Override
    public void onClick(MyTargetView mtv) {

    }
}

/*
 * Builds a ranked queue of ad network names from app config and tries them one at a time, with
 * subclasses supplying the actual banner or interstitial request. prepareNetworks stores the
 * activity weakly and refills the queue from buildNetworkOrder. nextNetwork pops names until
 * tryNetwork starts a request, then stops and waits for the subclass's callbacks, which call
 * nextNetwork again on a no-ad result. prepareNetworks (or a subclass setting activityRef) must
 * run before nextNetwork or tryNetwork, since both dereference activityRef. A drained queue or a
 * collected activity ends in onFailed.
 */
package com.peldavel.load.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.peldavel.conf.AppConfig;
import com.peldavel.load.AdSlotProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public abstract class AdLoader {

    /**
     * get() returns null once the activity is gone, and nextNetwork and tryNetwork treat that as a
     * failure.
     */
    protected WeakReference<Activity> activityRef;

    // 1 = banner, 2 = interstitial
    protected int adType = 1;

    protected boolean loading = false;

    /**
     * Names still to try, head first; cleared and refilled by prepareNetworks and consumed by
     * nextNetwork.
     */
    private LinkedList<String> pendingNetworks = new LinkedList<>();

    /**
     * Bound to the Looper of the thread that builds the loader; subclasses post nextNetwork here
     * from their no-ad callbacks.
     */
    protected final Handler handler = new Handler();

    protected AdLoader() {}

    /**
     * Example: setting "target_foo" with country "ru" gives target priority 2 and foo 0, so the
     * result is ["target","foo"]; with country "ua" target is dropped and the result is ["foo"].
     */
    private String[] buildNetworkOrder(Context context) {

        String priorityKey = "ad_banner_priority";
        if (this.adType == 2) {
            priorityKey = "ad_int_priority";
        }
        String settings = AppConfig.getString(context, priorityKey, "");
        if (TextUtils.isEmpty(settings)) {
            settings = "target";
        }

        String cc = AppConfig.getString(context, "country_code", "");
        boolean ua = cc.equalsIgnoreCase("ua");
        // Names are underscore-separated, so a name itself cannot contain '_'.
        String[] names = settings.split("_");
        List<Pair<String, Integer>> networks = new ArrayList<>();
        for (String name : names) {
            int priority = 0;
            // myTarget is skipped for Ukraine and ranked first for the listed countries
            if ("target".equalsIgnoreCase(name)) {
                if (ua) {
                    continue;
                } else if ("ru_by_kz_lv_lt_md_az_ge_kg_am_ee_tm_uz_tj".contains(cc.toLowerCase())) {
                    priority = 2;
                }
            }

            networks.add(new Pair<>(name, priority));
        }

        // Higher priority first; equal priorities are ordered at random
        Collections.shuffle(networks);
        Collections.sort(networks, new Comparator<Pair<String, Integer>>() {
            @Override
            public int compare(Pair<String, Integer> a, Pair<String, Integer> b) {
                if (a.second > b.second) {
                    return -1;
                } else if (b.second > a.second) {
                    return 1;
                }

                return 0;
            }
        });

        String[] result = new String[networks.size()];
        for (int i = 0; i < networks.size(); i++) {
            result[i] = networks.get(i).first;
        }

        return result;
    }

    abstract boolean loadAd(Activity reference);

    /**
     * Below API 21 the subclass is never asked, so nextNetwork moves on to the next name.
     */
    private boolean loadIfSupported(Activity ref) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        return loadAd(ref);
    }

    /**
     * A null activity leaves the queue and activityRef untouched; otherwise each call restarts the
     * queue from the top of a fresh ordering.
     */
    protected void prepareNetworks(Activity activity) {
        if (activity == null) {
            return;
        }

        this.activityRef = new WeakReference<>(activity);

        pendingNetworks.clear();
        pendingNetworks.addAll(Arrays.asList(buildNetworkOrder(activity)));
        if (!loading) {
            loading = true;
        }
    }

    protected abstract void onFailed();

    protected String getSlotId(Context context) {
        return AdSlotProvider.getSlotId(context, adType);
    }

    /**
     * Only "target" can start a request; any other name returns false, so nextNetwork skips it.
     */
    protected boolean tryNetwork(String name) {

        Activity activity = activityRef.get();
        if (TextUtils.isEmpty(name) || activity == null) {
            return false;
        }
        if (!"target".equalsIgnoreCase(name)) {
            return false;
        }

        return loadIfSupported(activity);
    }

    /**
     * Recurses once per rejected name: ["foo","target"] rejects foo, then target's loadAd returns
     * true and the chain pauses. An empty name or a collected activity calls onFailed even when
     * names remain.
     */
    protected void nextNetwork() {
        if (pendingNetworks.size() > 0) {
            String name = pendingNetworks.pop();
            if (!TextUtils.isEmpty(name) && activityRef.get() != null) {
                if (!tryNetwork(name)) {
                    nextNetwork();
                }
                return;
            }
        }

        onFailed();
    }
}

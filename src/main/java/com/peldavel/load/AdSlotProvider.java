package com.peldavel.load;

import android.content.Context;
import android.text.TextUtils;

import com.peldavel.conf.AppConfig;

/**
 * Ad unit ids per ad network, as the remote settings deliver them. Kinds: 1 active flag,
 * 2 banner, 3 interstitial, 4 static interstitial, 7 video. getSlotId gives the unit of the
 * first active network for an ad type (1 banner, 2 interstitial).
 */
public class AdSlotProvider {
    private static final String NETWORK = "target";

    private static String key(int kind, String networkId) {
        return "ad_unit_" + kind + "_" + networkId;
    }

    public static void setActive(Context context, int kind, String networkId, boolean active) {
        AppConfig.putBoolean(context, key(kind, networkId), active);
    }

    public static void setUnitId(Context context, int kind, String networkId, String unitId) {
        AppConfig.putString(context, key(kind, networkId), unitId);
    }

    public static String getSlotId(Context context, int adType) {
        if (context == null || !AppConfig.getBoolean(context, key(1, NETWORK), false)) return null;
        String slot = AppConfig.getString(context, key(adType == 2 ? 3 : 2, NETWORK), "");
        return TextUtils.isEmpty(slot) ? null : slot;
    }
}

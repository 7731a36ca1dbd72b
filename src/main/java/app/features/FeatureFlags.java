package app.features;

import android.content.Context;

import app.ui.FlagChecker;

/**
 * Feature gates. The Plus features follow the activation bit (4) of FlagChecker, so they stay
 * off until the app's own activation path has set it; ads show while it is unset.
 */
public class FeatureFlags {

    public static void init(Context context) {
        FlagChecker.init(context);
    }

    public static boolean isPro(Context context) {
        return FlagChecker.isSet((byte) 4);
    }

    public static boolean areAdsEnabled(Context context) {
        return !isPro(context);
    }

    public static boolean isAllowed(Context context) {
        return isPro(context);
    }

    public static boolean isRegionBypassAllowed(Context context) {
        return isPro(context);
    }

    public static boolean isFeatureOn(Context context) {
        return isPro(context);
    }

    public static boolean isAltFeatureOn(Context context) {
        return isPro(context);
    }

    public static boolean isEnabled(Context context) {
        return isPro(context);
    }

    public static boolean isTorrentsEnabled(Context context) {
        return isPro(context);
    }
}

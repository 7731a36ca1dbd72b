package app.ui;

import android.content.Context;
import android.provider.Settings;

import com.peldavel.conf.AppConfig;

/**
 * Activation and tier bits of this install (2 ads, 4 Plus activated, 8/16/32 store flavour).
 * The bits live in the app settings; only the app's own activation path (setActivated) sets one.
 */
public class FlagChecker {
    private static final String FLAGS_KEY = "app_flags";

    private static byte flags = 0;

    public static void init(Context context) {
        flags = (byte) AppConfig.getInt(context, FLAGS_KEY, 0);
    }

    public static void update(Context context) {
        init(context);
    }

    public static void check(Context context) {
        init(context);
    }

    public static boolean isSet(byte flag) {
        return (flags & flag) == flag;
    }

    public static boolean hasFlag(byte flag) {
        return isSet(flag);
    }

    public static boolean isEnabled(byte flag) {
        return isSet(flag);
    }

    public static boolean isFlagSet(byte flag) {
        return isSet(flag);
    }

    public static void setActivated(Context context) {
        flags |= 4;
        AppConfig.putInt(context, FLAGS_KEY, flags);
    }

    public static String getFlagCode(Context context) {
        return Integer.toHexString(flags & 0xff);
    }

    public static String getUserId(Context context) {
        return AppConfig.getString(context, "ADV_ID",
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}

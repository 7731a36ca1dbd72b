package dkc.video.hdbox.profiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * Keeps one AppProfile per service type in the default preferences, with a flag telling whether
 * its last sign-in check passed.
 */
public class ProfileManager {
    private static final String KEY_PROFILE = "app_profile_";
    private static final String KEY_VALID = "app_profile_valid_";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AppProfile getProfile(Context context, int type) {
        if (context == null) return null;
        String json = prefs(context).getString(KEY_PROFILE + type, null);
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new Gson().fromJson(json, AppProfile.class);
        } catch (Exception e) {
            timber.log.Timber.e(e);
            return null;
        }
    }

    public static boolean hasProfile(Context context, int type) {
        return getProfile(context, type) != null;
    }

    public static void saveProfile(Context context, AppProfile profile) {
        if (context == null || profile == null) return;
        prefs(context).edit()
                .putString(KEY_PROFILE + profile.getType(), new Gson().toJson(profile))
                .putBoolean(KEY_VALID + profile.getType(), true)
                .apply();
    }

    public static void removeProfile(Context context, int type) {
        if (context == null) return;
        prefs(context).edit()
                .remove(KEY_PROFILE + type)
                .remove(KEY_VALID + type)
                .apply();
    }

    public static boolean isProfileValid(Context context, int type) {
        return hasProfile(context, type) && prefs(context).getBoolean(KEY_VALID + type, true);
    }

    public static void setProfileValid(Context context, int type, boolean valid) {
        if (context == null) return;
        prefs(context).edit().putBoolean(KEY_VALID + type, valid).apply();
    }
}

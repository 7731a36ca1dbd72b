package com.peldavel.conf;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad state and one-time flags, in their own preferences file. The ad types themselves come
 * from the remote settings stored in AppConfig.
 */
public class AdConfig {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static boolean isFlagSet(Context context, String key) {
        return getBoolean(context, key);
    }

    public static void setFlag(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static boolean isEnabled(Context context, String key) {
        return isFlagSet(context, key);
    }

    public static boolean isBlocked(Context context, String key) {
        return isFlagSet(context, "bl_" + key);
    }

    public static boolean isInterstitialEnabled(Context context) {
        return !TextUtils.isEmpty(AppConfig.getString(context, "ad_int_priority", ""));
    }

    public static boolean isBannerEnabled(Context context) {
        return !TextUtils.isEmpty(AppConfig.getString(context, "ad_banner_priority", ""));
    }

    public static long getVasShownTime(Context context) {
        return prefs(context).getLong("vas_shown", 0L);
    }

    public static void setVasShownTime(Context context) {
        putLong(context, "vas_shown", System.currentTimeMillis());
    }

    public static long getVidShownTime(Context context) {
        return prefs(context).getLong("vid_shown", 0L);
    }

    public static void setVidShownTime(Context context) {
        putLong(context, "vid_shown", System.currentTimeMillis());
    }

    public static void onAdPaused(Context context) {
        putLong(context, "ad_paused", System.currentTimeMillis());
    }

    public static void registerPlay(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt("plays_count", prefs.getInt("plays_count", 0) + 1).apply();
    }

    public static void setDefaultSuggestions(Context context, String suggestions) {
        prefs(context).edit().putString("def_suggestions", suggestions).apply();
    }

    public static List<String> getSearchSuggestions(Context context) {
        List<String> items = new ArrayList<>();
        for (String item : prefs(context).getString("def_suggestions", "").split(",")) {
            if (!TextUtils.isEmpty(item.trim())) {
                items.add(item.trim());
            }
        }
        return items;
    }
}

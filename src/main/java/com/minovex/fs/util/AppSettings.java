/*
 * Static accessors over the AppConfig key-value store give the rest of the app typed reads and
 * writes of user preferences, feature switches, sort orders, URLs and install and update
 * timestamps, each getter supplying its own default when a key is unset. Several switches check
 * the lowercased "country_code" value or the device form factor from DeviceUtils before the stored
 * flag is read. Two results are held in static fields, the preferred rating and the items sort, so
 * they last for the process and change only through resetRatingCache or setItemsSort.
 */
package com.minovex.fs.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.peldavel.conf.AdConfig;
import com.peldavel.conf.AppConfig;
import dkc.video.beta_vbox.R;
import app.ui.FlagChecker;

public class AppSettings {
    /**
     * 0 means not yet loaded; getPreferredRating fills it with 6, 53 or 15 and keeps it until
     * resetRatingCache clears it.
     */
    private static int ratingCache;
    /**
     * Null or empty until the first getItemsSort or setItemsSort; after that reads come from here,
     * so a value written to SETTINGS_ITEMS_SORT other than through setItemsSort is not seen while
     * this holds one.
     */
    private static String itemsSort;

    public static boolean isHideFinished(Context context) {
        return AppConfig.getBoolean(context, "pref_hide_finished", false);
    }

    /**
     * All three conditions must hold: the auto switch (default on), a non-empty proxy URL under
     * app_url_pxy_anizapret, and either a "ru" country code or one of the "fx"/"rz" ad flags. With
     * the switch off or the URL unset the result is false whatever the country.
     */
    public static boolean isAntizapretProxyEnabled(Context context) {
        if (!AppSettings.isAntizapretAuto(context))
            return false;
        String aZ = AppConfig.getString(context, "app_url_pxy_anizapret", "");
        if (TextUtils.isEmpty(aZ))
            return false;
        return AppSettings.isRussianLocale(context) || AdConfig.isEnabled(context, "fx")
                || AdConfig.isEnabled(context, "rz");
    }

    public static boolean isRussianLocale(Context context) {
        // getCountryCode already lowercases and gives an empty string when unset, so an unset code
        // never matches here.
        return getCountryCode(context).equalsIgnoreCase("ru");
    }

    public static boolean isUkrainianLocale(Context context) {
        return getCountryCode(context).equalsIgnoreCase("ua");
    }

    public static boolean isUkrainian(Context context) {
        return isUkrainianLocale(context);
    }

    public static boolean isNotUkrainian(Context context) {
        return !AppSettings.isUkrainianLocale(context);
    }

    /**
     * Zeroing the cache makes the next getPreferredRating reread the stored value; the context
     * argument is not used.
     */
    public static void resetRatingCache(Context context) {
        ratingCache = 0;
    }

  public static void saveInstallDate(Context context) {
    // Stored in whole seconds, not milliseconds; getDaysSinceInstall multiplies by 1000 to compare
    // it with the current time.
    AppConfig.setLong(context, "INSTALL_DATE_KEY", System.currentTimeMillis() / 1000);
  }

    public static void setItemsSort(Context context, String sort) {
        AppConfig.setString(context, "SETTINGS_ITEMS_SORT", sort);
        // Keeps the in-memory copy in step with storage so getItemsSort returns the new value
        // without another read.
        itemsSort = sort;
    }

    public static void setLaunchedAppVersion(Context context, int version) {
        AppConfig.setInt(context, "launched_app_version", version);
    }

    public static void setShowChangelog(Context context, boolean show) {
        AppConfig.setBoolean(context, "show_changelog", show);
    }

    public static void setShowDonateDialog(Context context, boolean show) {
        AppConfig.setBoolean(context, "SETTING_SHOW_DONATE_DIALOG", show);
    }

    public static void setCategoryShowcaseShown(Context context, boolean shown) {
        AppConfig.setBoolean(context, "STATE_CATEGORY_SHOWCASE_SHOWN", shown);
    }

    public static void setTorrentsSort(Context context, String sort) {
        AppConfig.setString(context, "SETTINGS_TORRENTS_SORT", sort);
    }

    public static void saveUpdateDate(Context context) {
        AppConfig.setLong(context, "UPDT_DATE_KEY", System.currentTimeMillis() / 1000);
        // An install date of 0 means it was never recorded, so the first update also records the
        // install date.
        if (AppConfig.getLong(context, "INSTALL_DATE_KEY", 0L) == 0L)
            saveInstallDate(context);
    }

    public static boolean isShowFilmixSimilar(Context context) {
        return AppConfig.getBoolean(context, "show_filmix_similar", false);
    }

    public static boolean isShowGalleryPreviews(Context context) {
        return AppConfig.getBoolean(context, "show_gallery_previews", false);
    }

    public static boolean isShowKpRecommendations(Context context) {
        return AppConfig.getBoolean(context, "show_kp_recommendations", false);
    }

    public static boolean isPosterShowRating(Context context) {
        return AppConfig.getBoolean(context, "poster_show_rating", true);
    }

    public static boolean isTvSearchDialog(Context context) {
        // The dialog option only applies under the TV layout; elsewhere the stored value is
        // ignored and false is returned.
        if (!useTvLayout(context))
            return false;
        return AppConfig.getBoolean(context, "tv_search_dialog", false);
    }

    public static boolean isSortNewEpisodesFirst(Context context) {
        return AppConfig.getBoolean(context, "sort_newepisodes_first", false);
    }

    public static boolean isRegionFeatureAvailable(Context context) {
        // True for every country code except "ua", including an unset one.
        if (!isNotUkrainian(context))
            return false;
        return true;
    }

    public static void saveIpAddress(Context context, String ip) {
        // Writes only when the new address is non-empty and differs, ignoring case, from the
        // stored one, so null or empty input leaves the saved value in place.
        String savedIp = AppConfig.getString(context, "ipAddress", "");
        if (!TextUtils.isEmpty(ip) && !ip.equalsIgnoreCase(savedIp))
            AppConfig.setString(context, "ipAddress", ip);
    }

    public static boolean isOpenLinksInEmbed(Context context) {
        return AppConfig.getBoolean(context, "pref_open_links_in_embed", true);
    }

    public static boolean hasFilmCategory(Context context) {
        // The "f" default makes this true when fs_app_cat is unset; once set, any value containing
        // the letter f counts.
        return AppConfig.getString(context, "fs_app_cat", "f").contains("f");
    }

    public static boolean isFastScrollEnabled(Context context) {
        return AppConfig.getBoolean(context, "pref_fastscroll", false);
    }

    public static boolean isFullscreenSlide(Context context) {
        return AppConfig.getBoolean(context, "pref_fullscreen_slide", false);
    }

    // TV devices, devices without touchscreen and large screens in landscape
    public static boolean useTvLayout(Context context) {
        // Because && binds tighter than ||, a TV box or a device without touchscreen qualifies
        // alone, while the large-layout resource also needs landscape, so rotating a large device
        // to portrait changes the result.
        return DeviceUtils.isTvBox(context) || !DeviceUtils.hasTouchscreen(context)
                || context.getResources().getBoolean(R.bool.large_layout)
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean hasKpCategory(Context context) {
        if (!isNotUkrainian(context))
            return false;
        // Unlike hasFilmCategory and hasHdCategory the default is empty, so an unset fs_app_cat
        // gives false; a "ua" country code also gives false whatever the setting.
        return AppConfig.getString(context, "fs_app_cat", "").contains("k");
    }

    public static boolean isAntizapretAuto(Context context) {
        return AppConfig.getBoolean(context, "pref_antizapret_auto", true);
    }

    public static boolean isUseKpSearch(Context context) {
        // Returns the stored switch, default off, only when the country code is not "ua".
        if (isNotUkrainian(context) && isNotUkrainian(context))
            return AppConfig.getBoolean(context, "pref_use_kp_search", false);
        return false;
    }

    // Checks whether the key is listed in the "_"-separated "fs_app_dmp" setting
    private static boolean isDmpEnabled(Context context, String key) {
        if (!isValidContext(context))
            return false;
        if (TextUtils.isEmpty(key))
            return false;
        // Example: a setting of "fx_kp" splits into "fx" and "kp", so keys "fx" or "KP" match and
        // "krw" does not. An unset setting splits into one empty element, which the non-empty key
        // can never equal.
        String[] values = AppConfig.getString(context, "fs_app_dmp", "").split("_");
        for (String value : values) {
            if (key.equalsIgnoreCase(value))
                return true;
        }
        return false;
    }

    public static boolean hasHdCategory(Context context) {
        return AppConfig.getString(context, "fs_app_cat", "h").contains("h");
    }

    public static boolean isFxDmpEnabled(Context context) {
        return isDmpEnabled(context, "fx");
    }

    public static boolean isTvUiMode(Context context) {
        // Without a stored tv_ui_mode the default follows the hardware, true on TV boxes and
        // devices without touchscreen; a stored value overrides it either way.
        return AppConfig.getBoolean(context, "tv_ui_mode",
                DeviceUtils.isTvBox(context) || !DeviceUtils.hasTouchscreen(context));
    }

    public static boolean isKpDmpEnabled(Context context) {
        if (!isNotUkrainian(context))
            return false;
        return isDmpEnabled(context, "kp");
    }

    public static boolean isKrwDmpEnabled(Context context) {
        return isDmpEnabled(context, "krw");
    }

    public static boolean isTmdbDmpEnabled(Context context) {
        return isDmpEnabled(context, "tmdb");
    }

    public static boolean isTvdbDmpEnabled(Context context) {
        return isDmpEnabled(context, "tvdb");
    }

    public static String getCountryCode(Context context) {
        return AppConfig.getString(context, "country_code", "").toLowerCase();
    }

    public static Integer getDefaultScreen(Context context) {
        // Stored as a string; a value that is not a decimal integer makes parseInt throw
        // NumberFormatException, and the unset default parses to 7.
        return Integer.parseInt(AppConfig.getString(context, "default_screen", "7"));
    }

    public static int getFavsSortOrder(Context context) {
        String order = AppConfig.getString(context, "fsfavs_sort_order", "1");
        // Maps the strings "1", "2" and "3" to the same numbers; any other stored text, including
        // "0", yields 0 rather than throwing.
        return order.equals("1") ? 1 : order.equals("2") ? 2 : order.equals("3") ? 3 : 0;
    }

    public static String getFilmInfoHost(Context context) {
        return AppConfig.getString(context, "app_url_filminfohost", "https://player.example");
    }

    public static int getDaysSinceInstall(Context context) {
        // A missing install date defaults to the current time in seconds, so the result is 0 until
        // an install date has been saved.
        long installDate = AppConfig.getLong(context, "INSTALL_DATE_KEY", System.currentTimeMillis() / 1000);
        // Example: an install stored as T seconds three and a half days ago gives (now - T*1000) /
        // 86400000 = 3, since integer division drops the partial day.
        return (int) ((System.currentTimeMillis() - installDate * 1000) / 86400000L);
    }

    public static String getItemsSort(Context context) {
        // Only an empty cache triggers a storage read, defaulting to "new"; after that the static
        // copy is returned.
        if (TextUtils.isEmpty(itemsSort))
            itemsSort = AppConfig.getString(context, "SETTINGS_ITEMS_SORT", "new");
        return itemsSort;
    }

    public static long getUpdateCheckedTime(Context context) {
        return AppConfig.getLong(context, "UPDATE_CHECKED_KEY", 0L);
    }

    public static Integer getLaunchedAppVersion(Context context) {
        return AppConfig.getInt(context, "launched_app_version", 0);
    }

    public static boolean isPlaylistEnabled(Context context) {
        return AppConfig.getBoolean(context, "enable_playlist", false);
    }

    public static int getPreferredRating(Context context) {
        if (ratingCache == 0) {
            String rating = AppConfig.getString(context, "preffered_rating", Integer.toString(6));
            // Any stored value other than "6" or "53" falls through to 15. Example: "53" gives 53,
            // "7" gives 15, and unset gives 6 through the default string.
            ratingCache = 15;
            if (Integer.toString(6).equalsIgnoreCase(rating))
                ratingCache = 6;
            else if (Integer.toString(53).equalsIgnoreCase(rating))
                ratingCache = 53;
        }
        return ratingCache;
    }

    public static String getAgeRestrictionCode(Context context) {
        // The fallback comes from the def_restriction_code string resource, so it follows the
        // active resource configuration.
        return AppConfig.getString(context, "age_restriction_code", context.getString(R.string.def_restriction_code));
    }

    public static boolean isShowChangelog(Context context) {
        return AppConfig.getBoolean(context, "show_changelog", false);
    }

    // Offered on every 25th launch
    public static boolean shouldShowDonateDialog(Context context) {
        // The flag check runs first, so when it is set the dialog is suppressed whatever the
        // launch count or stored switch.
        if (FlagChecker.isFlagSet((byte) 4))
            return false;
        // The count is read from a separate "apprater" preferences file, not through AppConfig.
        long launchCount = context.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0L);
        // Example: counts 25 and 50 reach the stored switch (default on) while 24 and 26 return
        // false; 0 is excluded because 0 % 25 is also 0.
        if (launchCount % 25L == 0L && launchCount != 0L)
            return AppConfig.getBoolean(context, "SETTING_SHOW_DONATE_DIALOG", true);
        return false;
    }

    public static boolean isCategoryShowcaseShown(Context context) {
        return AppConfig.getBoolean(context, "STATE_CATEGORY_SHOWCASE_SHOWN", false);
    }

    public static String getTorrentsSort(Context context) {
        return AppConfig.getString(context, "SETTINGS_TORRENTS_SORT", "def");
    }

    public static String getHdvbPlayerUrl(Context context) {
        return AppConfig.getString(context, "app_url_hdvbplayer", "https://player.example");
    }

    public static String getBaseUrl(Context context) {
        return getHdvbPlayerUrl(context);
    }

    /** 0 keeps data in internal storage; 1 or more uses external storage (asks for permission). */
    public static int getStorageMode(Context context) {
        // As with getDefaultScreen, a non-numeric stored value makes parseInt throw.
        return Integer.parseInt(AppConfig.getString(context, "storage_mode", "0"));
    }

    public static boolean isLargeScreenLayout(Context context) {
        // Reads only the resource flag, with no orientation check, unlike useTvLayout.
        return context.getResources().getBoolean(R.bool.large_layout);
    }

    public static boolean isHideAnime(Context context) {
        return AppConfig.getBoolean(context, "hide_anime", false);
    }

    private static boolean isValidContext(Context context) {
        // isDmpEnabled uses this to return false for a null context before any lookup.
        return context != null;
    }
}

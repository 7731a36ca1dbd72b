/*
 * Static helpers that fill Firebase Analytics bundles and user properties and set Crashlytics
 * custom keys for app events such as viewing, playing, searching, sharing, logging in, ads and
 * donation steps. Each logging method builds a fresh Bundle and sends it through
 * FirebaseAnalytics.getInstance(context); the class keeps no state of its own. setUserProperties
 * joins getStoreName, getAdType and getProfileType with device, language, player and config values
 * and also logs app_open. The film methods use the film's KP id in place of its own id when one is
 * present, and cut names to 100 characters.
 */
package com.minovex.fs.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.peldavel.conf.AdConfig;
import com.peldavel.conf.AppConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.i18n.PrefLocaleProvider;
import app.ui.FlagChecker;
import com.minovex.fs.film.FilmLookup;
import com.minovex.fs.sources.VideoSources;
import dkc.video.beta_vbox.R;
import dkc.video.hdbox.profiles.AppProfile;
import dkc.video.hdbox.profiles.ProfileManager;
import dkc.video.players.external.ExternalPlayer;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.Video;
import timber.log.Timber;

public class AnalyticsLogger {

    /**
     * Picks an index into the appSt string array from flags: flag 32 gives 2, otherwise flag 8
     * gives 3, otherwise flag 16 gives 1, otherwise 0. Flag 16 only counts when neither later flag
     * is set, so flags 16 and 8 together give 3. The array needs at least four entries.
     */
    public static String getStoreName(Context context) {
        int st = 0;
        if (FlagChecker.hasFlag((byte) 16)) {
            st = 1;
        }
        if (FlagChecker.hasFlag((byte) 32)) {
            st = 2;
        }
        else if (FlagChecker.hasFlag((byte) 8)) {
            st = 3;
        }
        return context.getResources().getStringArray(R.array.appSt)[st];
    }

    /**
     * Interstitial wins over banner when both are enabled; "none" is returned only when neither
     * is.
     */
    public static String getAdType(Context context) {
        return AdConfig.isInterstitialEnabled(context) ? "interestial" : (
                AdConfig.isBannerEnabled(context) ? "banner" : "none"
        );
    }

    /**
     * Returns "n" when profile 4 is absent, "pro+" or "pro" when its info starts with 2 or 1, and
     * "f" for empty or any other info; for example, info "15" gives "pro".
     */
    public static String getProfileType(Context context) {
        AppProfile profile = ProfileManager.hasProfile(context, 4)
                ? ProfileManager.getProfile(context, 4) : null;
        String t = "n";
        if (profile != null) {
            String pi = profile.getProfileInfo();
            if (!TextUtils.isEmpty(pi)) {
                if (pi.startsWith("2")) {
                    return "pro+";
                }
                if (pi.startsWith("1")) {
                    return "pro";
                }
            }
            t = "f";
        }
        return t;
    }

    /**
     * The GENERATE_LEAD event, with a fixed value of 2.0 EUR, goes out only for donations, while
     * vp_activate is sent on every call.
     */
    public static void logActivation(Context context, boolean isDonate, String code) {
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID, "HDVideoBox_Pl");
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, "act_d");
        b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "donate");
        b.putDouble(FirebaseAnalytics.Param.VALUE, 2.0);
        b.putString(FirebaseAnalytics.Param.CURRENCY, "EUR");
        if (isDonate) {
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.GENERATE_LEAD, b);
        }
        Bundle b1 = new Bundle();
        b1.putString(FirebaseAnalytics.Param.ITEM_ID, "vp_code");
        b1.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "act_d");
        FirebaseAnalytics.getInstance(context).logEvent("vp_activate", b1);

    }

    /**
     * The event name is "ad_" followed by adType, for example "ad_banner"; a null context drops
     * the event silently.
     */
    public static void logAdEvent(Context context, String adType, String status) {
        if (context == null) return;
        Bundle b1 = new Bundle();
        b1.putString("status", status);
        FirebaseAnalytics.getInstance(context).logEvent("ad_" + adType, b1);
    }

    /**
     * For a FilmWithRefs with a non-empty KP id, that id replaces the film id as ITEM_ID and is
     * also stored under "kpid". SRC falls back to the numeric source id when no source name is
     * known, and the cut name becomes the Crashlytics "view" key.
     */
    public static void logViewItem(Context context, Film film) {

        Bundle b = new Bundle();
        String itemId = film.getId();
        if (film instanceof FilmWithRefs) {
            if (!TextUtils.isEmpty(((FilmWithRefs) film).getKPId())) {
                itemId = ((FilmWithRefs) film).getKPId();
                b.putString("kpid", itemId);
            }
        }
        String name = film.getName();
        // A 130-character title keeps only its first 100 characters; null names pass through
        // unchanged.
        if (name != null && name.length() > 100) {
            name = name.substring(0, 100);
        }
        b.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        String sn = VideoSources.getSourceName(context, film.getSourceId());
        b.putString("SRC", TextUtils.isEmpty(sn) ?
                Integer.toString(film.getSourceId()) : sn);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, b);
        FirebaseCrashlytics.getInstance().setCustomKey("view", name);
    }

    /**
     * An empty or null action or label is left out of the bundle, and any exception is caught and
     * logged through Timber, so callers never see it.
     */
    public static void logEvent(Context context, String event, String action, String label) {
        try {
            Bundle b = new Bundle();
            if (!TextUtils.isEmpty(action)) {
                b.putString("action", action);
            }
            if (!TextUtils.isEmpty(label)) {
                b.putString("label", label);
            }
            FirebaseAnalytics.getInstance(context).logEvent(event, b);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public static void logShare(Context context, String itemId, String kpid, String type) {

        Bundle b = new Bundle();
        // kpid is used only when itemId is null or empty.
        b.putString(FirebaseAnalytics.Param.ITEM_ID, TextUtils.isEmpty(itemId) ? kpid : itemId);
        b.putString("content_type", "link");
        b.putString(FirebaseAnalytics.Param.METHOD, "share_btn");
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SHARE, b);
    }

    public static void logLogin(Context context, String action, boolean success) {
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.METHOD, action);
        // The outcome is sent as a long, 1 for success and 0 for failure.
        b.putLong("success", success ? 1 : 0);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.LOGIN, b);
    }

    /**
     * Same fixed donation item, quantity 1 and 2.0 EUR price as logBeginCheckout; only the event
     * type differs.
     */
    public static void logAddToCart(Context context) {
        Bundle b1 = new Bundle();
        b1.putString(FirebaseAnalytics.Param.ITEM_ID, "HDVideoBox_Pl");
        b1.putString(FirebaseAnalytics.Param.ITEM_NAME, "open_d");
        b1.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "donate");
        b1.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
        b1.putDouble(FirebaseAnalytics.Param.PRICE, 2.0);
        b1.putDouble(FirebaseAnalytics.Param.VALUE, 2.0);
        b1.putString(FirebaseAnalytics.Param.CURRENCY, "EUR");
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ADD_TO_CART, b1);
    }

    /**
     * The caller's action becomes the event name. Id, name and SRC are built as in logViewItem,
     * plus a series/film type and the video source title, which falls back to the video's numeric
     * source id. The Crashlytics "play" key joins source and name as "source: name".
     */
    public static void logVideoEvent(Context context, String action, Film film, Video video) {
        Bundle b = new Bundle();
        String itemId = film.getId();
        if (film instanceof FilmWithRefs) {
            if (!TextUtils.isEmpty(((FilmWithRefs) film).getKPId())) {
                itemId = ((FilmWithRefs) film).getKPId();
                b.putString("kpid", itemId);
            }
        }
        String name = film.getName();
        if (name != null && name.length() > 100) {
            name = name.substring(0, 100);
        }
        b.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        String sn = VideoSources.getSourceName(context, film.getSourceId());
        b.putString("SRC", TextUtils.isEmpty(sn) ?
                Integer.toString(film.getSourceId()) : sn);
        b.putString("type", FilmLookup.isSeries(film) ? "serial" : "film");
        String vSrc = VideoSources.getVideoTitle(context, video);
        if (TextUtils.isEmpty(vSrc)) {
            vSrc = Integer.toString(video.getSourceId());
        }
        b.putString("videoSource", vSrc);
        FirebaseAnalytics.getInstance(context).logEvent(action, b);
        FirebaseCrashlytics.getInstance().setCustomKey("play", vSrc + ": " + name);
    }

    public static void logSearch(Context context, String query) {
        // Searches made without an explicit mode are tagged "def".
        logSearchWithMode(context, query, "def");
    }

    public static void logSearchWithMode(Context context, String query, String mode) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, query);
        bundle.putString("mode", mode);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
        // The raw query also replaces the Crashlytics "search" key, so only the latest search is
        // kept there.
        FirebaseCrashlytics.getInstance().setCustomKey("search", query);
    }

    /**
     * Sets properties cd1 and cd4 through cd11, with no cd2 or cd3, and logs app_open, so each
     * call logs that event again. A missing external player is reported as "na".
     */
    public static void setUserProperties(Context context) {
        String storeName = AnalyticsLogger.getStoreName(context);
        String adType = AnalyticsLogger.getAdType(context);
        String dtype = DeviceUtils.getDeviceType(context);
        String langCode = new PrefLocaleProvider(context).getPrefLang();
        ExternalPlayer p = ExternalPlayer.getPlayer(context);
        String pl = p != null ? p.getPlayerName() : "na";
        FirebaseAnalytics am = FirebaseAnalytics.getInstance(context);
        am.setUserProperty("cd1", storeName);
        am.setUserProperty("cd4", adType);
        am.setUserProperty("cd5", langCode);
        am.setUserProperty("cd6", pl);
        am.setUserProperty("cd7", dtype);
        String cc = AppSettings.getCountryCode(context);
        am.setUserProperty("cd8", cc);
        am.setUserProperty("cd9", AnalyticsLogger.getProfileType(context));
        am.setUserProperty("cd10", Integer.toString(AppSettings.getDefaultScreen(context)));
        String catalog = AppConfig.getString(context, "default_catalog", "");
        am.setUserProperty("cd11", catalog);

        am.logEvent("app_open", new Bundle());

        // Copies some of the same values into Crashlytics so that crash reports carry them too.
        FirebaseCrashlytics.getInstance().setCustomKey("dType", dtype);
        FirebaseCrashlytics.getInstance().setCustomKey("cc", cc);
        FirebaseCrashlytics.getInstance().setCustomKey("cd1", storeName);
        FirebaseCrashlytics.getInstance().setCustomKey("cat", catalog);
    }

    /**
     * The bundle matches logAddToCart but is sent as BEGIN_CHECKOUT.
     */
    public static void logBeginCheckout(Context context) {
        Bundle b1 = new Bundle();
        b1.putString(FirebaseAnalytics.Param.ITEM_ID, "HDVideoBox_Pl");
        b1.putString(FirebaseAnalytics.Param.ITEM_NAME, "open_d");
        b1.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "donate");
        b1.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
        b1.putDouble(FirebaseAnalytics.Param.PRICE, 2.0);
        b1.putDouble(FirebaseAnalytics.Param.VALUE, 2.0);
        b1.putString(FirebaseAnalytics.Param.CURRENCY, "EUR");
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, b1);
    }


}

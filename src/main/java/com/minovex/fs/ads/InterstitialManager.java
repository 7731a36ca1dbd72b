/*
 * Decides whether to show an interstitial or banner ad, and falls back to starting
 * FVIDPlayerActivity with resolved ad stream entries. tryShowInterstitial checks the recent-show
 * timestamps, then loads and shows an interstitial through the AdController, or calls startPlayer
 * when nothing is shown. The controller reports back through the AdCallback methods, and a failure
 * there also calls startPlayer. Both player paths go through buildStreamUris, which logs a status
 * and returns null when playback is blocked. The activity, application context and banner layout
 * are held as weak references that rememberActivity refreshes whenever a host activity is passed
 * in, and the callbacks read them later.
 */
package com.minovex.fs.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.minovex.fs.FSApp;
import com.minovex.fs.entities.PlayList;
import com.minovex.fs.film.FilmLookup;
import com.minovex.fs.film.FilmixSource;
import com.minovex.fs.util.AnalyticsLogger;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.DeviceUtils;
import com.peldavel.conf.AppConfig;
import com.peldavel.conf.AdConfig;
import com.peldavel.load.AdCallback;
import com.peldavel.load.AdController;
import com.peldavel.load.AdControllerFactory;
import com.peldavel.load.fvid.AdConfigEntry;
import com.peldavel.load.fvid.AnalyticsEvents;
import com.peldavel.fvid.FVIDPlayerActivity;

import dkc.video.beta_vbox.R;
import dkc.video.info.SInfo;
import dkc.video.services.entities.EmbedVideoStream;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.Video;
import dkc.video.services.hdvbl.model.HdvblVideo;

import app.ui.FlagChecker;
import app.ui.MessageUtilsKt;
import app.ui.AsyncStreamResolver;

import java.lang.ref.WeakReference;
import java.util.List;

public class InterstitialManager implements AdCallback {

    /**
     * Created once in the constructor with this instance as its callback, so load, show and
     * failure events arrive at the AdCallback methods below.
     */
    private final AdController adLoader;
    /**
     * Weak so that a pending ad callback does not keep a finished activity alive. It stays null
     * until rememberActivity first receives a non-null activity.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<Context> contextRef;
    /**
     * Set only by attachBanner, and only when ads are enabled; otherwise it stays null, which
     * releaseBanner and onHostResumed check for.
     */
    private WeakReference<RelativeLayout> bannerLayout;
    /**
     * The last play list given to tryShowInterstitial. startPlayer copies its source and language
     * into the player request.
     */
    private PlayList playList;

    public InterstitialManager() {
        adLoader = AdControllerFactory.create(this);
    }

    /**
     * Returns null when the ad stream must not start, logging a status each time: the positive
     * block reason, 9 for source 6 with a premium or plus account, or 10 when the only stream is
     * an embed stream. Otherwise it returns the resolved entries, possibly none, encoded as
     * strings.
     */
    private static String[] buildStreamUris(Context context, Film film, int sourceId, Video video) {
        int reason = InterstitialManager.getBlockReason(context);
        if (reason > 0) {
            InterstitialManager.reportPlayerStatus(context, sourceId, reason);
            return null;
        }

        if (sourceId == 6) {
            if (FilmixSource.isPremiumOrPlus(context)) {
                InterstitialManager.reportPlayerStatus(context, sourceId, 9);
                return null;
            }
        }

        if (video.getStreams().size() == 1 && video.getStreams().get(0) instanceof EmbedVideoStream) {
            InterstitialManager.reportPlayerStatus(context, sourceId, 10);
            return null;
        }

        // Language 1 selects type 8. For a FilmWithRefs, kids content selects 7. So does a cartoon
        // for which isAnime2 and isAdult are both false and whose age rating is above 12 or
        // negative (16 or -1, but not 6). Anything else, including a null film, keeps 0.
        int adType = 0;

        if (video.getLanguageId() == 1) {
            adType = 8;
        } else if (film instanceof FilmWithRefs) {
            if (FilmLookup.isKids(film))
                adType = 7;

            if (!FilmLookup.isAnime2(film) && !FilmLookup.isAdult(film)) {
                int age = ((FilmWithRefs) film).getAgeRating();
                if ((age > 12 || age < 0) && FilmLookup.isCartoon(film))
                    adType = 7;
            }
        }

        List<AdConfigEntry> ad = AsyncStreamResolver.resolve(context, adType, sourceId).getEntries();
        for (int i = 0; i < ad.size(); ++i) {
            final AdConfigEntry e = ad.get(i);
            // Only type-9 entries for an HdvblVideo from source 20 get the {vidid} placeholder
            // replaced, and only when the token is non-empty. The entry's url is changed in place.
            if (e.type == 9 && video.getSourceId() == 20 && video instanceof HdvblVideo) {
                String videoId = ((HdvblVideo) video).getVidToken();
                if (!TextUtils.isEmpty(videoId))
                    e.url = e.url.replace("{vidid}", videoId);
            }
        }

        // Each entry is encoded as an offline digit, then the type, then a colon and the URL. An
        // offline type-9 entry with url u gives "19:u"; a non-offline type-12 entry gives "012:u".
        String[] results = new String[ad.size()];
        for (int i = 0; i < ad.size(); ++i) {
            final AdConfigEntry streamEntry = ad.get(i);
            final int offlinePrefix = (streamEntry.offline ? 1 : 0);
            results[i] = String.format("%d%d:%s", offlinePrefix, streamEntry.type, streamEntry.url);
        }

        return results;
    }

    /**
     * A null activity is ignored, so the previously remembered references survive. Otherwise both
     * references are replaced together.
     */
    private void rememberActivity(Activity activity) {
        if (activity != null) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.contextRef = new WeakReference<Context>(activity.getApplicationContext());
        }
    }

    /**
     * Returns false only for request code 26517, which launchPlayer uses, with result 1; every
     * other case returns true. Result 7 or -1 for that request stores the ad-shown time, which
     * makes getBlockReason and tryShowInterstitial hold off for ten minutes. Result 17 is logged
     * whatever the request code.
     */
    public static boolean handlePlayerResult(Context context, int requestCode, int resultCode) {
        if (resultCode == 17) {
            AnalyticsEvents.logMessage(context, "adr", "");
        }

        boolean isVasShown = false;
        boolean handle = true;
        if (26517 == requestCode) {
            if (resultCode == 1) {
                handle = false;
            } else if (resultCode == 7 || resultCode == -1) {
                isVasShown = true;
            }
        }

        if (isVasShown) {
            AdConfig.setVasShownTime(context);
        }

        return handle;
    }

    /**
     * The controller is destroyed first. The layout may already have been collected, so it is
     * cleared only if still present.
     */
    public void releaseBanner() {
        adLoader.destroy();
        if (bannerLayout != null && bannerLayout.get() != null)
            bannerLayout.get().removeAllViews();
    }

    /**
     * Replaces the layout's contents with the inflated custom banner at full width and 54dp
     * height, which is 108 px at density 2. The banner is made clickable even without a listener,
     * so taps on it are consumed.
     */
    private void showBanner(RelativeLayout layout, Activity activity, String message, String action, View.OnClickListener action_click) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54.0f, displayMetrics));

        RelativeLayout.LayoutParams banner_layout_outer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        View adView = activity.getLayoutInflater().inflate(R.layout.custom_banner, null);
        ((TextView) adView.findViewById(R.id.banner_msg)).setText(message);
        ((TextView) adView.findViewById(R.id.banner_action)).setText(action);
        if (action_click != null)
            adView.setOnClickListener(action_click);
        adView.setClickable(true);
        layout.removeAllViews();
        layout.addView(adView, banner_layout_outer);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the current millisecond count mod 3 as a rough one-in-three choice. A time ending in a
     * multiple of 3 shows the upgrade banner; any other time hides and empties the layout.
     */
    private void updateBanner(RelativeLayout layout, Activity activity) {
        if (layout == null) return;

        rememberActivity(activity);

        long time = System.currentTimeMillis();
        if (time % 3 == 0) {
            showBanner(layout, activity, activity.getString(R.string.banner_buy_plus_msg), activity.getString(R.string.banner_buy_plus_action), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads activityRef at click time, which rememberActivity set just before the
                    // banner was shown.
                    FSApp.openDonate(activityRef.get());
                }
            });
        } else {
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Accepts only a RelativeLayout outside TV UI mode. When ads are disabled nothing is stored,
     * so later resume and refresh calls skip the banner.
     */
    public void attachBanner(Activity activity, View banner_layout) {
        if (banner_layout == null || !(banner_layout instanceof RelativeLayout) || AppSettings.isTvUiMode(activity))
            return;

        if (AdHelper.isAdEnabled(activity)) {
            bannerLayout = new WeakReference<RelativeLayout>((RelativeLayout) banner_layout);
            rememberActivity(activity);
        }
    }

    /**
     * Fallback when no interstitial is shown. It builds a bare Video carrying only the play list's
     * source and language (defaults without a play list) and passes no film, then starts the
     * player tagged post without waiting for a result. It returns false for a
     * non-FragmentActivity, a blocked request, or an empty entry list (status 6).
     */
    private boolean startPlayer(Activity activity) {
        Video v = new Video();
        if (playList != null) {
            v.setSourceId(playList.getSourceId());
            v.setLanguageId(playList.getLanguage());
        }

        if (activity instanceof FragmentActivity) {
            String[] vlist = buildStreamUris(activity, null, v.getSourceId(), v);
            if (vlist == null)
                return false;

            if (vlist.length == 0) {
                InterstitialManager.reportPlayerStatus(activity, v.getSourceId(), 6);
                return false;
            }

            Intent intent = new Intent(activity, FVIDPlayerActivity.class);
            intent.putExtra("uri", vlist);
            intent.putExtra("cd", v.getSourceId());
            intent.putExtra("vsType", "post");
            activity.startActivity(intent);

            return true;
        }
        return false;
    }

    /**
     * Same stream building as startPlayer but for a real film and video. It is tagged pre and
     * started for result with request code 26517, so handlePlayerResult can record the outcome.
     */
    public static boolean launchPlayer(FragmentActivity activity, Film film, int sourceId, Video video) {
        String[] vlist = buildStreamUris(activity, film, sourceId, video);
        if (vlist == null)
            return false;

        if (vlist.length == 0) {
            InterstitialManager.reportPlayerStatus(activity, sourceId, 6);
            return false;
        }

        Intent intent = new Intent(activity, FVIDPlayerActivity.class);
        intent.putExtra("uri", vlist);
        intent.putExtra("cd", sourceId);
        intent.putExtra("vsType", "pre");
        activity.startActivityForResult(intent, 26517);

        return true;
    }

    /**
     * All block and empty-result codes go into one analytics status event, init_f, keyed by source
     * id.
     */
    public static void reportPlayerStatus(Context context, int sourceId, int status) {
        AnalyticsEvents.logStatus(context, sourceId, "init_f", status);
    }

    /**
     * 1 while ads are enabled for this install, else 0.
     */
    public static int getAdMode(Context context) {
        return AdHelper.isAdEnabled(context) ? 1 : 0;
    }

    /**
     * Reasons are checked in order, so the first match wins: 2 when FlagChecker reports flag 2
     * unset, 3 when the video ad was shown within ten minutes, otherwise 0. buildStreamUris treats
     * any positive value as blocked.
     */
    public static int getBlockReason(Context context) {
        if (!FlagChecker.isSet((byte) 2))
            return 2;

        if (AdHelper.wasVasRecentlyShown(context))
            return 3;

        return 0;
    }

    @Override
    public void onAdFailed() {
        // Logs the failure if the context is still reachable, then falls back to startPlayer. If
        // the activity has been collected, nothing starts.
        Context context = contextRef.get();
        if (context != null)
            AnalyticsLogger.logAdEvent(context, "interestial", "failed");

        Activity activity = activityRef.get();
        if (activity != null)
            startPlayer(activity);
    }

    @Override
    public void onAdShown() {
        // Storing the interstitial time makes wasVidRecentlyShown, and so tryShowInterstitial,
        // suppress the next interstitial for ten minutes.
        if (contextRef != null) {
            AdConfig.setVidShownTime(contextRef.get());
            AnalyticsLogger.logAdEvent(contextRef.get(), "interestial", "shown");
        }
    }

    @Override
    public void onBannerRefresh() {
        // Ad enablement is checked again on every refresh before the remembered layout and
        // activity are handed to updateBanner.
        if (bannerLayout.get() == null || activityRef.get() == null || !AdHelper.isAdEnabled(activityRef.get()))
            return;
        updateBanner(bannerLayout.get(), activityRef.get());
    }

    @Override
    public void onPause() {
        if (contextRef != null) {
            AdConfig.onAdPaused(contextRef.get());
        }
    }

    /**
     * Acts only when SInfo's dtime reports 0. It then logs activation, calls sdtime, and posts the
     * reward toast to the UI thread because this may be called from elsewhere.
     */
    public void grantDemoReward(final Activity activity) {
        if (activity == null)
            return;

        rememberActivity(activity);
        if (contextRef == null || contextRef.get() == null)
            return;

        long lastReward = new SInfo().dtime(contextRef.get());
        if (lastReward == 0) {
            AnalyticsLogger.logAdEvent(contextRef.get(), "demo", "activated");
            new SInfo().sdtime(contextRef.get());
            if (activityRef.get() != null)
                activityRef.get().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        MessageUtilsKt.showToastMessage(activityRef.get(), R.string.on_reward_earned, null, true);
                    }
                });
        }
    }

    /**
     * When ads are enabled, TV mode (no touchscreen or TV UI) is set before loading, and the
     * controller's load result is returned. Otherwise init_failed is logged and false is returned.
     */
    public boolean initAd(Activity activity) {
        AnalyticsLogger.logAdEvent(activity, "interestial", "init");
        if (AdHelper.isAdEnabled(activity)) {
            adLoader.setTvMode(!DeviceUtils.hasTouchscreen(activity) || AppSettings.isTvUiMode(activity));

            return adLoader.loadInterstitial(activity);
        }

        AnalyticsLogger.logAdEvent(activity, "interestial", "init_failed");
        return false;
    }

    /**
     * Remembers the activity first, then releases the controller and banner only when attachBanner
     * had stored a layout.
     */
    public void onHostDestroyed(final Context context) {
        if (context instanceof Activity)
            rememberActivity((Activity) context);

        // Release banner view
        if (bannerLayout != null)
            releaseBanner();
    }

    public void onHostResumed(final Context context) {
        if (context instanceof Activity)
            rememberActivity((Activity) context);

        // Init banner view
        if (activityRef != null && bannerLayout != null && bannerLayout.get() != null && activityRef.get() != null) {

            // The ad controller gets the first chance to fill the banner. When it declines,
            // onBannerRefresh may show the upgrade banner instead.
            AdController localAdLoader = adLoader;
            if (localAdLoader != null && localAdLoader.showBanner(activityRef.get(), bannerLayout.get()))
                bannerLayout.get().setVisibility(View.VISIBLE);
            else {
                onBannerRefresh();
            }
        }
    }

    public void pauseAd() {
        adLoader.pause();
    }

    /**
     * Returns true only when the controller shows an interstitial or the fallback player starts.
     * The play list is stored before the language-1 and source-6 premium checks, so startPlayer
     * sees it even after an early false.
     */
    public boolean tryShowInterstitial(Activity activity, PlayList playList) {
        if (activity == null)
            return false;

        if (playList != null) {
            this.playList = playList;
            if (playList.getLanguage() == 1)
                return false;

            if (playList.getSourceId() == 6)
                if (FilmixSource.isPremiumOrPlus(activity))
                    return false;

        }

        // Both timestamps are checked and logged separately, so each recent-show reason is
        // recorded even when both apply.
        boolean isVideoShown = AdHelper.wasVidRecentlyShown(activity);
        if (isVideoShown)
            AnalyticsLogger.logAdEvent(activity, "interestial", "vidRec");

        boolean isAdShown = AdHelper.wasVasRecentlyShown(activity);
        if (isAdShown)
            AnalyticsLogger.logAdEvent(activity, "interestial", "vasRec");

        if (!isVideoShown && !isAdShown) {
            rememberActivity(activity);

            // initAd already sets TV mode and loads when ads are enabled. TV mode is set again
            // right before showing.
            initAd(activity);
            if (AdHelper.isAdEnabled(activity)) {
                adLoader.setTvMode(!DeviceUtils.hasTouchscreen(activity) || AppSettings.isTvUiMode(activity));

                // A TV box with pref_onlyvid_ad set to true skips the interstitial, so showAd is
                // false and the player starts directly. Any other device tries the interstitial.
                boolean showAd = !DeviceUtils.isTvBox(activity) || !AppConfig.getBoolean(activity, "pref_onlyvid_ad", Boolean.FALSE);
                boolean adLoaderState;

                if (showAd)
                    adLoaderState = adLoader.showInterstitial(activity);
                else
                    adLoaderState = showAd;

                if (!adLoaderState)
                    return startPlayer(activity);
                else
                    return true;
            }
        }

        return false;
    }
}

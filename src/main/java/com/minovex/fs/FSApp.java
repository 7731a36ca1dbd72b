/*
 * Application subclass that also offers static helpers which build Intents and start the app's
 * screens: home or bookmarks, film, episode, filtered films, search, image pager, settings and
 * about. Navigation state is shared through AppConfig: openHome stores the chosen category under
 * "last_home_cat", and openLastHomeCategory reads it back. onCreate runs the startup sequence:
 * locale, user agent, flags, config URL, feature flags, poster settings, the PlaybackTracker, the
 * Crashlytics logging tree, then cookies, DNS and background workers. getPrefsHelper returns null
 * until onCreate has run.
 */
package com.minovex.fs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.minovex.fs.ui.activities.BookmarksActivity;
import com.minovex.fs.ui.activities.EpisodeActivity;
import com.minovex.fs.ui.activities.FilmActivity;
import com.minovex.fs.ui.activities.FilteredFilmsActivity;
import com.minovex.fs.ui.activities.HomeActivity;
import com.minovex.fs.ui.activities.ImagePagerActivity;
import com.minovex.fs.ui.activities.SearchActivity;
import com.minovex.fs.ui.prefs.AboutActivity;
import com.minovex.fs.ui.prefs.SettingsActivity;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.CategoryUtils;
import com.minovex.fs.util.ImageUrlUtils;
import com.minovex.fs.util.PlaybackTracker;
import com.minovex.fs.util.PosterManager;
import com.minovex.fs.util.UiUtils;
import com.peldavel.conf.AppConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dkc.video.beta_vbox.R;
import app.video.network.BaseApiClient;
import app.video.network.UserAgent;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmRef;
import dkc.video.updates.UpdatesService;

import app.i18n.LocaleHelper;
import app.i18n.PrefLocaleProvider;
import app.ui.FlagChecker;
import app.ui.VoiceSearchKt;
import app.schedule.WorkScheduler;
import app.features.FeatureFlags;

import java.util.ArrayList;
import java.util.List;

import lingver.Lingver;
import timber.log.Timber;

public class FSApp extends AppBase {

    /**
     * Passes the update URL and a fixed true to UpdatesService, whatever force is. The language
     * argument is "uk" when LocaleHelper reports Ukrainian and an empty string otherwise.
     */
    public static void scheduleUpdates(Context context, boolean force) {
        UpdatesService.schedule(context, getUpdateUrl(context), true, LocaleHelper.isUkrainian(context)? "uk" : "");
    }

    /**
     * The menu can be fixed only on a large layout in landscape. In that case the stored
     * "sidemenu_fixed" value decides, and it defaults to whether the TV UI mode is on. For
     * example, a large screen in portrait returns false whatever the config holds.
     */
    public static boolean isSideMenuFixed(Context context) {
        boolean isLarge = context.getResources().getBoolean(R.bool.large_layout);
        boolean isLandscape = UiUtils.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
        if (isLarge && isLandscape) {
            return AppConfig.getBoolean(context, "sidemenu_fixed", AppSettings.isTvUiMode(context));
        }
        return false;
    }

    public static void openAbout(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    public static void openHomeCategory(Context context, int category) {
        openHome(context, category, false, false);
    }

    /**
     * The category is saved before launch so openLastHomeCategory can restore it. Category 10
     * routes to BookmarksActivity instead of HomeActivity, and that intent still carries the
     * "category" extra. newTask adds NEW_TASK together with CLEAR_TASK, which replaces the
     * existing back stack. rootScreen only adds the "homeScreen" marker.
     */
    public static void openHome(Context context, int category, boolean newTask, boolean rootScreen) {
        AppConfig.putInt(context, "last_home_cat", category);
        Intent intent = new Intent(context, HomeActivity.class);
        if (category == 10) {
            intent = new Intent(context, BookmarksActivity.class);
        }
        if (newTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (rootScreen)
            intent.putExtra("homeScreen", true);
        intent.putExtra("category", category);
        context.startActivity(intent);
    }

    /**
     * Turns off the donate dialog flag first, so opening donations also stops that prompt.
     * AboutActivity then receives "m" set to "don".
     */
    public static void openDonate(Context context) {
        AppSettings.setShowDonateDialog(context, false);
        Intent intent  = new Intent(context, AboutActivity.class);
        intent.putExtra("m", "don");
        context.startActivity(intent);
    }

    /**
     * Same as openEpisodeDetails with no series TVDB id, so the "tvDbId" extra is left out.
     */
    public static void openEpisode(Activity activity, Film series, int season, int position) {
        openEpisodeDetails(activity, series, null, season, position);
    }

    /**
     * Identifies the episode by season and position. "tvDbId" is added only when non-empty.
     * "parentItemUrl" is skipped when the caller is already a FilmActivity or when series is null.
     */
    public static void openEpisodeDetails(Activity activity, Film series, String seriesTvDbId, int season, int position) {
        Intent intent = new Intent(activity, EpisodeActivity.class);
        intent.putExtra("episodeNum", position);
        intent.putExtra("seasonNum", season);
        if (!TextUtils.isEmpty(seriesTvDbId))
            intent.putExtra("tvDbId", seriesTvDbId);
        intent.putExtra("item", series);
        if (!(activity instanceof FilmActivity) && series != null)
            intent.putExtra("parentItemUrl", series.getUrl());
        activity.startActivity(intent);
    }

    /**
     * Variant that identifies the episode by its TVDB id rather than by season and position. The
     * optional extras follow the same rules as openEpisodeDetails.
     */
    public static void openEpisodeByTvDbId(Activity activity, Film series, String seriesTvDbId, String episodeTvdbId) {
        Intent intent = new Intent(activity, EpisodeActivity.class);
        intent.putExtra("tvDbEpisodeId", episodeTvdbId);
        if (!TextUtils.isEmpty(seriesTvDbId))
            intent.putExtra("tvDbId", seriesTvDbId);
        intent.putExtra("item", series);
        if (!(activity instanceof FilmActivity) && series != null)
            intent.putExtra("parentItemUrl", series.getUrl());
        activity.startActivity(intent);
    }

    /**
     * Does nothing for a null item. Otherwise the film URL is taken from the item itself.
     */
    public static void openFilm(Activity activity, View view, Film item) {
        if (item == null) return;
        openFilmActivity(activity, view, item.getUrl(), item, null);
    }

    public static void openFilmWithUrl(Activity activity, View view, String url, Film item) {
        openFilmActivity(activity, view, url, item, null);
    }

    /**
     * Only "itemUrl" is always set. The item and the extra data key are attached only when present
     * or non-empty.
     */
    public static void openFilmActivity(Activity activity, View view, String url, Film item, String extraDataKey) {
        Intent i = new Intent();
        i.setClass(activity, FilmActivity.class);
        i.putExtra("itemUrl", url);
        if (item != null)
            i.putExtra("item", item);
        if (!TextUtils.isEmpty(extraDataKey))
            i.putExtra("intent_extra_data_key", extraDataKey);
        activity.startActivity(i);
    }

    /**
     * Launches nothing when filters is null or category is zero or negative. An empty filter list
     * still opens the screen.
     */
    public static void openFilteredFilms(Activity activity, ArrayList<FilmRef> filters, int category) {
        if (filters == null || category <= 0) return;
        Intent intent = new Intent(activity, FilteredFilmsActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("filters", filters);
        activity.startActivity(intent);
    }

    /**
     * Falls back to CategoryUtils' default category when no home category has been stored yet.
     */
    public static void openLastHomeCategory(Context context) {
        int category = AppConfig.getInt(context, "last_home_cat", CategoryUtils.getDefaultCategoryId(context));
        openHome(context, category, false, false);
    }

    public static void openSettings(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    /**
     * When voice search is enabled, opens SearchActivity in "voice" mode and stops there.
     * Otherwise it opens plain search with no query.
     */
    public static void openSearch(Context context) {
        if (VoiceSearchKt.isVoiceSearchEnabled(context)) {
            Intent intent = new Intent(context, SearchActivity.class);
            intent.putExtra("mode", "voice");
            context.startActivity(intent);
            return;
        }
        openSearchWithQuery(context, null);
    }

    public static void openSearchWithQuery(Context context, String query) {
        Intent intent = new Intent(context, SearchActivity.class);
        if (!TextUtils.isEmpty(query)) {
            intent.putExtra("query", query);
        }
        context.startActivity(intent);
    }

    /**
     * Returns without launching if the item is null or has no poster. The poster always goes first
     * at index 0, followed by any extra images, each passed through adjustImageUrl with 1. So
     * position indexes this combined list: with two extra images the pager gets three URLs, and
     * position 1 is the first extra image.
     */
    public static void openImagePager(Context context, Film item, int position, List<String> images) {
        if (item == null || TextUtils.isEmpty(item.getPoster())) return;
        List<String> list = new ArrayList<>();
        list.add(ImageUrlUtils.adjustImageUrl(item.getPoster(), 1));
        if (images != null) {
            for (String img : images)
                list.add(ImageUrlUtils.adjustImageUrl(img, 1));
        }
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("film", item);
        intent.putExtra("title", item.getName());
        // The cast holds because list was built as an ArrayList.
        intent.putExtra("images", (ArrayList<String>)list);
        intent.putExtra("IMAGE_POSITION", position);
        context.startActivity(intent);
    }

    /**
     * Assigned in onCreate, so it is null until the application has been created.
     */
    private PlaybackTracker prefsHelper;

    public PlaybackTracker getPrefsHelper() {
        return prefsHelper;
    }

    /**
     * Lingver is initialised first so the stored locale applies to everything after it.
     * FlagChecker must be initialised before the hasFlag checks below. If no primary config URL
     * exists and flag 16 or flag 8 is set, a fixed fallback URL is stored. A non-empty primary URL
     * is written as is. With neither, PRIMARY_CONF_URL is left untouched.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Lingver.init(this, new PrefLocaleProvider(this));
        UserAgent.Companion.init(getApplicationContext());
        FlagChecker.init(getApplicationContext());
        final String primaryCdnUrl = getPrimaryConfUrl();
        if (TextUtils.isEmpty(primaryCdnUrl)
                && (FlagChecker.hasFlag((byte) 16)
                    || FlagChecker.hasFlag((byte) 8)))
            AppConfig.putString(getApplicationContext(), "PRIMARY_CONF_URL", "https://config.example/app/");
        if (!TextUtils.isEmpty(primaryCdnUrl))
            AppConfig.putString(getApplicationContext(), "PRIMARY_CONF_URL", primaryCdnUrl);
        FeatureFlags.init(getApplicationContext());
        PosterManager.Companion.getInstance(this).loadSettings(this);
        prefsHelper = new PlaybackTracker(getApplicationContext());
        // Planted before the try block so the Timber.e in the catch below already reaches
        // Crashlytics.
        Timber.plant(new CrashlyticsTree());
        // One failure here is logged instead of crashing startup. Any steps after the failing one
        // in this block are skipped.
        try {
            BaseApiClient.initPersistentCookieJar(getApplicationContext());
            app.settings.AppSettings.configureDns(getApplicationContext(), false);
            WorkScheduler.startWorkers(getApplicationContext());
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Forwards log records to Crashlytics. VERBOSE and DEBUG are dropped, and every other message
     * is added to the Crashlytics log. A supplied throwable is recorded as an exception. Without
     * one, only priorities above WARN (ERROR, ASSERT) record a synthetic Throwable built from the
     * message. For example, Timber.w("x") is logged only, while Timber.e("x") is logged and
     * recorded.
     */
    private static class CrashlyticsTree extends Timber.Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return;
            }

            FirebaseCrashlytics.getInstance().log(message);
            if (t != null) {
                FirebaseCrashlytics.getInstance().recordException(t);
            } else if (priority > Log.WARN){
                FirebaseCrashlytics.getInstance().recordException(new Throwable(message));
            }
        }
    }
}

package com.minovex.fs.ui.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.minovex.fs.AppReset;
import com.minovex.fs.sources.VideoSources;
import com.minovex.fs.ui.activities.SplashActivity;
import com.minovex.fs.util.AppDiagnostics;
import com.minovex.fs.util.ContentFilter;
import com.peldavel.conf.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.settings.AppSettings;
import dkc.video.beta_vbox.R;
import dkc.video.hdbox.bg.workers.ClearCacheWorker;
import dkc.video.services.kp.model.KPFilmDetails;

/**
 * The settings screens as users reach them: from the main settings screen, each sub-screen, the
 * nested screens, the language switch, the parental PIN and the about screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Before
    public void setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        AppReset.reset();
    }

    private static Fragment content(androidx.fragment.app.FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Opens a sub-screen the way a tap on its entry in the main settings screen does. */
    private static PreferenceFragmentCompat open(SettingsActivity activity, String key) {
        MainSettingsFragment main = (MainSettingsFragment) content(activity);
        main.onPreferenceTreeClick(main.findPreference(key));
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) content(activity);
    }

    @Test
    public void eachScreenOpensFromTheMainOneAndSavesWhatItShows() throws Exception {
        String[][] screens = {{"video_cat", "VideoSettingsFragment"}, {"torrents_cat", "TorrentSettingsFragment"},
                {"catalogue_cat", "CatalogueSettingsFragment"}, {"prefcat_look", "LookSettingsFragment"},
                {"pref_antiblock_scr", "BlocksSettingsFragment"}, {"app_data_prefs", "SavedDataSettingsFragment"},
                {"app_profiles", "ProfilesSettingsFragment"}, {"app_aboutPref", "AboutSettingsFragment"}};
        for (String[] screen : screens) {
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            PreferenceFragmentCompat f = open(controller.get(), screen[0]);
            assertEquals(screen[1], f.getClass().getSimpleName());
            assertTrue(f.getPreferenceScreen().getPreferenceCount() > 0);
            controller.pause().stop().destroy();
        }

        // A switch on the mirrors screen is saved where the network code reads it
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat blocks = open(activity, "pref_antiblock_scr");
        assertTrue(AppSettings.isAntizapretAuto(activity));
        // Showing the screens stores their defaults: DNS over HTTPS stays on as the client expects
        assertTrue(AppConfig.getBoolean(activity, "pref_dnsoverhttps", false));
        CheckBoxPreference auto = blocks.findPreference("pref_antizapret_auto");
        auto.performClick();
        assertFalse(AppSettings.isAntizapretAuto(activity));
        // ... and the site check is rescheduled for the new route
        assertEquals(1, WorkManager.getInstance(activity).getWorkInfosForUniqueWork("SiteAvailabilityTestWorker_periodic").get().size());

        // A typed mirror is shown beside the one the last site check chose
        AppConfig.putString(activity, "FILMIX_WS", "https://fx-active.lib/path");
        EditTextPreference mirror = blocks.findPreference("pref_custom_filmix");
        mirror.setText("fx-mirror.lib");
        assertEquals("fx-mirror.lib", AppConfig.getString(activity, "pref_custom_filmix", ""));
        assertEquals("fx-mirror.lib => [https://fx-active.lib]", mirror.getSummary().toString());
    }

    @Test
    public void nestedScreenOpensInANewScreenWithItsTarget() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat video = open(activity, "video_cat");
        PreferenceScreen sources = video.findPreference("pref_videos_scr");
        sources.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("pref_videos_scr", next.getStringExtra("target"));

        SettingsActivity nested = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) content(nested);
        assertTrue(f instanceof VideoSettingsFragment);
        // Only the sources subtree is shown
        assertEquals("pref_videos_scr", f.getPreferenceScreen().getKey());
        assertNull(f.findPreference("default_player"));
    }

    @Test
    public void turningASourceOffTakesItOutOfTheDefaultSourceChoices() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat video = open(activity, "video_cat");
        ListPreference defaultSource = video.findPreference("default_video_source");
        String first = defaultSource.getEntryValues()[0].toString();
        String key = VideoSources.getVideoPrefKey(Integer.parseInt(first));

        ((CheckBoxPreference) video.findPreference(key)).performClick();

        assertFalse(AppConfig.getBoolean(activity, key, true));
        assertFalse(java.util.Arrays.asList(defaultSource.getEntryValues()).contains(first));
    }

    @Test
    public void filmPageSwitchesOnTheCatalogueScreenTurnOnWhatTheFilmPageShows() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat catalogue = open(activity, "catalogue_cat");
        assertFalse(com.minovex.fs.util.AppSettings.isShowKpRecommendations(activity));
        ((CheckBoxPreference) catalogue.findPreference("show_kp_recommendations")).performClick();
        ((CheckBoxPreference) catalogue.findPreference("show_gallery_previews")).performClick();
        ((CheckBoxPreference) catalogue.findPreference("show_filmix_similar")).performClick();
        assertTrue(com.minovex.fs.util.AppSettings.isShowKpRecommendations(activity));
        assertTrue(com.minovex.fs.util.AppSettings.isShowGalleryPreviews(activity));
        assertTrue(com.minovex.fs.util.AppSettings.isShowFilmixSimilar(activity));
    }

    @Test
    public void openingTheSourceScreensLeavesTheSourcesThatStartOffOff() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((PreferenceScreen) open(activity, "video_cat").findPreference("pref_videos_scr")).performClick();
        Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        open(Robolectric.buildActivity(SettingsActivity.class).setup().get(), "torrents_cat");
        for (int id : new int[]{63, 62, 29, 26, 25, 13})
            assertFalse(Integer.toString(id), VideoSources.isVideoSourceEnabled(activity, id));
        for (int id : new int[]{33, 38, 37, 34, 35})
            assertFalse(Integer.toString(id), VideoSources.isTorrentSourceEnabled(activity, id));
    }

    @Test
    public void languageSwitchAppliesAndRelaunches() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat look = open(activity, "prefcat_look");
        ((ListPreference) look.findPreference("pref_lang")).setValue("uk");
        assertEquals("uk", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());

        activity.getOnBackPressedDispatcher().onBackPressed();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("RELOAD_APP", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void parentalPinGuardsTheRestrictionsAndTheAgeLimitFiltersFilms() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppConfig.putBoolean(activity, "parental_control_enabled", true);
        AppConfig.putString(activity, "parental_pin", "1234");
        PreferenceFragmentCompat look = open(activity, "prefcat_look");
        Preference restrictions = look.findPreference("parental_control_screen");

        restrictions.performClick();
        enterPin("0000");
        assertNull(shadowOf(activity).getNextStartedActivity());

        restrictions.performClick();
        enterPin("1234");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RestrictionsSettings.class.getName(), next.getComponent().getClassName());

        RestrictionsSettings screen = Robolectric.buildActivity(RestrictionsSettings.class, next).setup().get();
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) content(screen);
        KPFilmDetails film = new KPFilmDetails();
        film.setAgeRating(16);
        assertTrue(ContentFilter.isAllowed(screen, film));
        ((ListPreference) f.findPreference("parental_control_age")).setValue("12");
        assertFalse(ContentFilter.isAllowed(screen, film));
    }

    private static void enterPin(String pin) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(dialog.getWindow().getDecorView()).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void savedDataActionRunsOnlyAfterConfirmation() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat saved = open(activity, "app_data_prefs");
        String tag = ClearCacheWorker.class.getName();

        saved.findPreference("pref_clear_history").performClick();
        confirm(saved, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(WorkManager.getInstance(activity).getWorkInfosByTag(tag).get().isEmpty());

        saved.findPreference("pref_clear_history").performClick();
        confirm(saved, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, WorkManager.getInstance(activity).getWorkInfosByTag(tag).get().size());
        // The switch used as a button is reset, so the action can be run again
        assertFalse(AppConfig.getBoolean(activity, "pref_clear_history", true));
    }

    private static void confirm(PreferenceFragmentCompat f, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) f.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutShowsVersionChangelogAndTerms() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) content(activity);
        assertTrue(f.findPreference("app_aboutPref").getSummary().toString()
                .startsWith(activity.getString(R.string.version) + " " + AppDiagnostics.getVersionName(activity)));

        for (String key : new String[]{"app_changelog", "app_termsOfUsePref"}) {
            Dialog before = ShadowDialog.getLatestDialog();
            f.findPreference(key).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog shown = ShadowDialog.getLatestDialog();
            assertNotNull(key, shown);
            assertTrue(key, shown != before && shown.isShowing());
        }
    }
}

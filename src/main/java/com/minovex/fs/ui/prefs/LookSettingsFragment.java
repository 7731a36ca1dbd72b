/*
 * Appearance and behaviour settings screen. setupPreferences removes options that do not apply to
 * the device and sets defaults from device traits and AppConfig. It also routes the
 * parental-control entry through a PIN dialog when parental control is on.
 * onSharedPreferenceChanged applies a new language at once, requests a restart on back for
 * layout-affecting keys, and reschedules the site availability check for network keys. When TV UI
 * mode is turned on, it also forces the side menu to stay fixed and turns the fullscreen slide
 * off.
 */
package com.minovex.fs.ui.prefs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.DeviceUtils;
import com.peldavel.conf.AppConfig;

import dkc.video.beta_vbox.R;
import dkc.video.hdbox.bg.workers.SiteAvailabilityTestWorker;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.hdrezka.HdrezkaApi;

import app.i18n.LocaleHelper;
import app.i18n.PrefLocaleProvider;
import app.core.lib.links.pin.PinDialog;
import app.ui.FlagChecker;
import app.ui.VoiceSearchKt;

public class LookSettingsFragment extends BaseSettingsFragment implements PinDialog.Callback {

    /**
     * sidemenu_fixed can only be changed when the large_layout boolean resource is true for the
     * current configuration.
     */
    private void setupVisibilityPrefs() {
        CheckBoxPreference pref = (CheckBoxPreference) findPreference("sidemenu_fixed");
        if (pref != null)
            pref.setEnabled(getResources().getBoolean(R.bool.large_layout));

    }

    private void checkParentalControl() {
        // When parental control is enabled (the default is false), the restrictions screen opens
        // only after the PIN dialog reports an unlock through onResult.
        if (AppConfig.getBoolean(getActivity(), "parental_control_enabled", Boolean.FALSE)) {
            PinDialog.show(getActivity(), this);
        } else {
            openRestrictionsSettings();
        }
    }

    private void openRestrictionsSettings() {
        startActivity(new Intent(getActivity(), RestrictionsSettings.class));
    }

    @Override
    protected void setupPreferences() {
        Preference pref = findPreference("parental_control_screen");
        if (pref != null) {
            // Returning true marks the click as handled, so the preference's own click action does
            // not run.
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    checkParentalControl();
                    return true;
                }
            });
        }

        setupVisibilityPrefs();

        if (!AppSettings.isLargeScreenLayout(getActivity())) {
            removePreference("tv_search_dialog");

        }

        if (!VoiceSearchKt.isVoiceSearchAvailable(getActivity())) {
            removePreference("voice_search_by_def");
        }

        // pref_onlyvid_ad stays only on a TV box where FlagChecker flag byte 2 is set; any other
        // combination removes it.
        if (!DeviceUtils.isTvBox(getActivity()) || !FlagChecker.isFlagSet((byte) 2)) {
            removePreference("pref_onlyvid_ad");
        }

        EditTextPreference customRezka = (EditTextPreference) findPreference("pref_custom_rezka");
        if (customRezka != null) {
            customRezka.setDefaultValue(HdrezkaApi.getBaseUrl());
            // SimpleSummaryProvider shows the stored text as the summary. This differs from the
            // blocks screen, which shows the active mirror through ActiveMirrorSummaryProvider.
            customRezka.setSummaryProvider(EditTextPreference.SimpleSummaryProvider.getInstance());
        }

        EditTextPreference customFilmix = (EditTextPreference) findPreference("pref_custom_filmix");
        if (customFilmix != null) {
            customFilmix.setDefaultValue(FilmixUtils.getSiteUrl());
            customFilmix.setSummaryProvider(EditTextPreference.SimpleSummaryProvider.getInstance());
        }


        CheckBoxPreference pref1 = (CheckBoxPreference) findPreference("pref_unblock_videos");
        if (pref1 != null) {
            pref1.setDefaultValue(FlagChecker.isFlagSet((byte) 4));
        }

        CheckBoxPreference pref2 = (CheckBoxPreference) findPreference("pref_dnsoverhttps");
        if (pref2 != null) {
            // Enabled according to the APP_DNSOHS config value, which is true when unset. It is
            // checked by default only on Android 5.0 and later.
            pref2.setEnabled(AppConfig.getBoolean(getActivity(), "APP_DNSOHS", Boolean.TRUE));
            pref2.setDefaultValue(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        }

        CheckBoxPreference modePref = (CheckBoxPreference) findPreference("tv_ui_mode");
        if (modePref != null) {
            // The default is false only on a device that is not a TV box and has a touchscreen,
            // such as a typical phone. A TV box, or a device without touch, defaults to true.
            modePref.setDefaultValue(!DeviceUtils.isTvBox(getActivity()) && DeviceUtils.hasTouchscreen(getActivity()) ? false : true);
        }

        ListPreference langPref = (ListPreference) findPreference( "pref_lang");
        if (langPref != null) {
            String language = LocaleHelper.getLanguageCode(getActivity());
            // An empty language code sets no default. Otherwise the code is lowercased, for
            // example "EN" becomes "en", to match the stored list values.
            if (!TextUtils.isEmpty(language))
                langPref.setDefaultValue( language.toLowerCase());
        }

    }

    @Override
    public void onResult(boolean unlocked) {
        // A failed or cancelled unlock does nothing.
        if (unlocked) {
            openRestrictionsSettings();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Matched exactly, unlike the other keys. The locale is set through Lingver right away,
        // using the value PrefLocaleProvider reads, and a full restart on back is then requested.
        if (key.equals("pref_lang")) {
            lingver.Lingver.getRequireInstance()
                    .setLocale(getActivity(), new PrefLocaleProvider(getActivity()).getLocale());
            markReloadNeeded();
        }

        if (key.startsWith("tv_search_dialog")
                || key.startsWith("pref_theme")
                || key.equalsIgnoreCase("tv_ui_mode")) {
            markReloadNeeded();
        }

        if (key.equalsIgnoreCase("pref_antizapret_auto") ||
                key.equalsIgnoreCase("pref_dnsoverhttps")) {
            SiteAvailabilityTestWorker.schedule(getContext());
        }

        if (key.equalsIgnoreCase("pref_custom_rezka") ||
                key.equalsIgnoreCase("pref_custom_filmix")) {
            SiteAvailabilityTestWorker.schedule(getContext());
        }

        // Runs only when TV UI mode is now on, according to AppSettings. Turning it off leaves
        // sidemenu_fixed and pref_fullscreen_slide as they are.
        if (key.equalsIgnoreCase("tv_ui_mode") && AppSettings.isTvUiMode(getContext())) {
            AppConfig.setBoolean(getContext(), "sidemenu_fixed", Boolean.TRUE);
            AppConfig.setBoolean(getContext(), "pref_fullscreen_slide", Boolean.FALSE);
        }

        super.onSharedPreferenceChanged(sharedPreferences, key);
    }

    @Override
    protected int getPreferenceXmlResId() {
        return R.xml.look_settings;
    }
}

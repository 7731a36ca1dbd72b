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

    private void setupVisibilityPrefs() {
        // Whether the fixed side menu applies depends on R.bool.large_layout.
        CheckBoxPreference pref = (CheckBoxPreference) b("sidemenu_fixed");
        if (pref != null)
            pref.p0(h0().getBoolean(R.bool.large_layout));

    }

    private void checkParentalControl() {
        // With parental control on, the restrictions screen opens only after the PIN dialog
        // reports an unlock in onResult. The default is off.
        if (AppConfig.getBoolean(F(), "parental_control_enabled", Boolean.FALSE)) {
            PinDialog.show(F(), this);
        } else {
            openRestrictionsSettings();
        }
    }

    private void openRestrictionsSettings() {
        o2(new Intent(F(), RestrictionsSettings.class));
    }

    @Override
    protected void setupPreferences() {
        Preference pref = b("parental_control_screen");
        if (pref != null) {
            pref.w0(new Preference.d() {
                @Override
                public boolean a(Preference preference) {
                    checkParentalControl();
                    return true;
                }
            });
        }

        setupVisibilityPrefs();

        // The TV search dialog option is kept only on large-screen layouts.
        if (!AppSettings.isLargeScreenLayout(F())) {
            removePreference("tv_search_dialog");

        }

        if (!VoiceSearchKt.isVoiceSearchAvailable(F())) {
            removePreference("voice_search_by_def");
        }

        // The video-only ad option stays only on a TV box with flag 2 set.
        if (!DeviceUtils.isTvBox(F()) || !FlagChecker.isFlagSet((byte) 2)) {
            removePreference("pref_onlyvid_ad");
        }

        EditTextPreference customRezka = (EditTextPreference) b("pref_custom_rezka");
        if (customRezka != null) {
            customRezka.o0(HdrezkaApi.getBaseUrl());
            customRezka.A0(EditTextPreference.b.b());
        }

        EditTextPreference customFilmix = (EditTextPreference) b("pref_custom_filmix");
        if (customFilmix != null) {
            customFilmix.o0(FilmixUtils.getSiteUrl());
            customFilmix.A0(EditTextPreference.b.b());
        }


        CheckBoxPreference pref1 = (CheckBoxPreference) b("pref_unblock_videos");
        if (pref1 != null) {
            pref1.o0(FlagChecker.isFlagSet((byte) 4));
        }

        CheckBoxPreference pref2 = (CheckBoxPreference) b("pref_dnsoverhttps");
        if (pref2 != null) {
            // The first value comes from APP_DNSOHS (default true). The second is true only from
            // API 21 (LOLLIPOP) on.
            pref2.p0(AppConfig.getBoolean(F(), "APP_DNSOHS", Boolean.TRUE));
            pref2.o0(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        }

        CheckBoxPreference modePref = (CheckBoxPreference) b("tv_ui_mode");
        if (modePref != null) {
            // True unless the device is not a TV box and has a touchscreen. Example: a touchscreen
            // phone gives false, and a TV box or a device without touch gives true.
            modePref.o0(!DeviceUtils.isTvBox(F()) && DeviceUtils.hasTouchscreen(F()) ? false : true);
        }

        ListPreference langPref = (ListPreference) b( "pref_lang");
        if (langPref != null) {
            String language = LocaleHelper.getLanguageCode(F());
            // Lowercased so "EN" and "en" give the same value. An empty code leaves the value
            // unchanged.
            if (!TextUtils.isEmpty(language))
                langPref.o0( language.toLowerCase());
        }

    }

    @Override
    public void onResult(boolean unlocked) {
        if (unlocked) {
            openRestrictionsSettings();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Exact, case-sensitive match, unlike the checks below. The new locale is applied now, and
        // a reload follows when leaving.
        if (key.equals("pref_lang")) {
            i.c.a.a.d()
                    .i(F(), new PrefLocaleProvider(F()).getLocale());
            markReloadNeeded();
        }

        if (key.startsWith("tv_search_dialog")
                || key.startsWith("pref_theme")
                || key.equalsIgnoreCase("tv_ui_mode")) {
            markReloadNeeded();
        }

        if (key.equalsIgnoreCase("pref_antizapret_auto") ||
                key.equalsIgnoreCase("pref_dnsoverhttps")) {
            SiteAvailabilityTestWorker.schedule(M());
        }

        if (key.equalsIgnoreCase("pref_custom_rezka") ||
                key.equalsIgnoreCase("pref_custom_filmix")) {
            SiteAvailabilityTestWorker.schedule(M());
        }

        // Switching into TV mode also fixes the side menu and turns off fullscreen slide. The same
        // key also requests a reload above.
        if (key.equalsIgnoreCase("tv_ui_mode") && AppSettings.isTvUiMode(M())) {
            AppConfig.setBoolean(M(), "sidemenu_fixed", Boolean.TRUE);
            AppConfig.setBoolean(M(), "pref_fullscreen_slide", Boolean.FALSE);
        }

        super.onSharedPreferenceChanged(sharedPreferences, key);
    }

    @Override
    protected int getPreferenceXmlResId() {
        return R.xml.look_settings;
    }
}

/*
 * Settings screen for site mirrors and unblocking options. setupPreferences gives the mirror
 * fields default values from the service classes and summaries drawn from the active mirror URLs.
 * onSharedPreferenceChanged schedules a site availability check whenever a network option or
 * custom mirror changes. When FILMIX_WS or HDREZKA_WS change, it reloads the matching edit field
 * from the value stored in AppConfig.
 */
package com.minovex.fs.ui.prefs;

import android.content.SharedPreferences;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;

import com.peldavel.conf.AppConfig;

import dkc.video.beta_vbox.R;
import dkc.video.hdbox.bg.workers.SiteAvailabilityTestWorker;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.hdrezka.HdrezkaApi;

import app.hosts.MirrorUrls;
import app.ui.FlagChecker;

public class BlocksSettingsFragment extends BaseSettingsFragment {
    @Override
    protected void setupPreferences() {
        EditTextPreference customRezka = (EditTextPreference) findPreference("pref_custom_rezka");
        if (customRezka != null) {
            // The default shown for the custom mirror is the current base URL reported by
            // HdrezkaApi.
            customRezka.setDefaultValue(HdrezkaApi.getBaseUrl());
            // The summary comes from ActiveMirrorSummaryProvider, which is given the MirrorUrls
            // getter for this site.
            customRezka.setSummaryProvider(new ActiveMirrorSummaryProvider(MirrorUrls::getHdrezkaUrl));
        }

        EditTextPreference customFilmix = (EditTextPreference) findPreference("pref_custom_filmix");
        if (customFilmix != null) {
            customFilmix.setDefaultValue(FilmixUtils.getSiteUrl());
            customFilmix.setSummaryProvider(new ActiveMirrorSummaryProvider(MirrorUrls::getFilmixUrl));
        }


        CheckBoxPreference pref = (CheckBoxPreference) findPreference("pref_unblock_videos");
        if (pref != null) {
            // The default checked state follows FlagChecker.isFlagSet for flag byte 4.
            pref.setDefaultValue(FlagChecker.isFlagSet((byte) 4));
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys are compared ignoring case. Both the network options and the mirror keys lead to
        // the same rescheduled availability test.
        if (key.equalsIgnoreCase("pref_antizapret_auto") ||
                key.equalsIgnoreCase("pref_dnsoverhttps")) {
            SiteAvailabilityTestWorker.schedule(getContext());
        }

        if (key.equalsIgnoreCase("pref_custom_rezka") ||
                key.equalsIgnoreCase("pref_custom_filmix")) {
            SiteAvailabilityTestWorker.schedule(getContext());
        }

        // Copies the stored pref_custom_filmix value into the field, using an empty string if
        // unset. setText also persists the text, so a different value fires this listener again
        // for pref_custom_filmix and schedules another check.
        if (key.equalsIgnoreCase("FILMIX_WS")) {
            EditTextPreference customFilmix = (EditTextPreference) findPreference("pref_custom_filmix");
            if (customFilmix != null) {
                customFilmix.setText(AppConfig.getString(getContext(), "pref_custom_filmix", ""));
            }
        }

        // Does the same for the rezka field: it reloads the field from AppConfig and persists the
        // text, so a changed value triggers a new availability check.
        if (key.equalsIgnoreCase("HDREZKA_WS")) {
            EditTextPreference customRezka = (EditTextPreference) findPreference("pref_custom_rezka");
            if (customRezka != null) {
                customRezka.setText(AppConfig.getString(getContext(), "pref_custom_rezka", ""));
            }
        }

        // The base handler is empty today; calling it keeps any later base behaviour in the chain.
        super.onSharedPreferenceChanged(sharedPreferences, key);
    }

    @Override
    protected int getPreferenceXmlResId() {
        return R.xml.blocks_settings;
    }
}

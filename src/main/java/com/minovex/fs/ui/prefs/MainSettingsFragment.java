/*
 * Builds the main settings screen from the settings XML and gives each top-level category its own
 * icon. newInstance stores an optional string under "m" in the fragment's arguments.
 * onCreatePreferences reads that argument back, falling back to "n". The icons are attached by
 * looking up fixed preference keys after the XML has been inflated.
 */
package com.minovex.fs.ui.prefs;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;

import dkc.video.beta_vbox.R;

public class MainSettingsFragment extends BasePrefsFragment {
    public static MainSettingsFragment newInstance(final String complexPrefs) {
        final Bundle args = new Bundle();
        // Null or empty input leaves "m" out of the bundle, so readers fall back to their default
        // ("n" in onCreatePreferences).
        if (!TextUtils.isEmpty(complexPrefs))
            args.putString("m", complexPrefs);
        MainSettingsFragment result = new MainSettingsFragment();
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML must be added first: setCategoryIcons looks the categories up by key, and
        // findPreference would return null for all of them before this call.
        addPreferencesFromResource(R.xml.settings);
        setCategoryIcons();
        String m = getArguments() != null ? getArguments().getString("m", "n") : "n";
    }

    private void setCategoryIcons() {
        // Icons are set only on API 21 and above, so older devices show the categories without
        // icons. Each lookup is null-checked, so a key missing from the XML is skipped instead of
        // failing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Preference p = findPreference("video_cat");
            if (p != null)
                p.setIcon(R.drawable.ic_video_library_24dp);

            p = findPreference("torrents_cat");
            if (p != null)
                p.setIcon(R.drawable.ic_open_with_24dp);

            p = findPreference("catalogue_cat");
            if (p != null)
                p.setIcon(R.drawable.ic_movie_filter_24dp);
            
            p = findPreference("prefcat_look");
            if (p != null)
                p.setIcon(R.drawable.ic_style_24dp);

            p = findPreference("app_data_prefs");
            if (p != null)
                p.setIcon(R.drawable.ic_save_24dp);

            p = findPreference("app_profiles");
            if (p != null)
                p.setIcon(R.drawable.ic_supervisor_account_24dp);

            p = findPreference("pref_antiblock_scr");
            if (p != null)
                p.setIcon(R.drawable.ic_baseline_vpn_lock_24);

            p = findPreference("app_aboutPref");
            if (p != null)
                p.setIcon(R.drawable.ic_info_outline_24dp);
        }
    }
}

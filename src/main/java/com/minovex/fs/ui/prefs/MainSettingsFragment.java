package com.minovex.fs.ui.prefs;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;

import dkc.video.beta_vbox.R;

/**
 * Settings root screen. The optional "m" argument exists only when a non-empty value was passed to
 * newInstance.
 */
public class MainSettingsFragment extends BasePrefsFragment {
    public static MainSettingsFragment newInstance(final String complexPrefs) {
        final Bundle args = new Bundle();
        // Null or empty input leaves "m" out of the bundle, so readers fall back to their default
        // ("n" in B2).
        if (!TextUtils.isEmpty(complexPrefs))
            args.putString("m", complexPrefs);
        MainSettingsFragment result = new MainSettingsFragment();
        result.Z1(args);
        return result;
    }

    @Override
    public void B2(Bundle savedInstanceState, String rootKey) {
        t2(R.xml.settings);
        setCategoryIcons();
        String m = K() != null ? K().getString("m", "n") : "n";
    }

    /**
     * Icons are set only on Lollipop (API 21) and later. Each lookup is null-checked, so a key
     * that yields no preference is skipped.
     */
    private void setCategoryIcons() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Preference p = b("video_cat");
            if (p != null)
                p.r0(R.drawable.ic_video_library_24dp);

            p = b("torrents_cat");
            if (p != null)
                p.r0(R.drawable.ic_open_with_24dp);

            p = b("catalogue_cat");
            if (p != null)
                p.r0(R.drawable.ic_movie_filter_24dp);
            
            p = b("prefcat_look");
            if (p != null)
                p.r0(R.drawable.ic_style_24dp);

            p = b("app_data_prefs");
            if (p != null)
                p.r0(R.drawable.ic_save_24dp);

            p = b("app_profiles");
            if (p != null)
                p.r0(R.drawable.ic_supervisor_account_24dp);

            p = b("pref_antiblock_scr");
            if (p != null)
                p.r0(R.drawable.ic_baseline_vpn_lock_24);

            p = b("app_aboutPref");
            if (p != null)
                p.r0(R.drawable.ic_info_outline_24dp);
        }
    }
}

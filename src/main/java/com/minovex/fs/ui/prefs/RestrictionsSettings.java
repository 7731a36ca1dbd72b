package com.minovex.fs.ui.prefs;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import dkc.video.beta_vbox.R;

/**
 * Settings screen that shows the preferences from restriction_settings in a single fragment.
 */
public class RestrictionsSettings extends BaseSettingsActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentTransaction ft = L().n();
        ft.p(R.id.content, new RestrictionsFragment());
        ft.i();
    }

    public static class RestrictionsFragment extends BasePrefsFragment {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            t2(R.xml.restriction_settings);
        }
    }
}

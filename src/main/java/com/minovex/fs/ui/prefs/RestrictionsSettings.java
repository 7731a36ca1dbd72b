/*
 * Settings activity that places a RestrictionsFragment into R.id.content on each creation; the
 * fragment inflates R.xml.restriction_settings.
 */
package com.minovex.fs.ui.prefs;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import dkc.video.beta_vbox.R;

public class RestrictionsSettings extends BaseSettingsActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, new RestrictionsFragment());
        ft.commit();
    }

    /**
     * Static nesting lets the fragment manager re-create the fragment without an instance of the
     * enclosing activity.
     */
    public static class RestrictionsFragment extends BasePrefsFragment {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.restriction_settings);
        }
    }
}

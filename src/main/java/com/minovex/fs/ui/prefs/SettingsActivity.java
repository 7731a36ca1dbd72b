/*
 * Opens the main settings screen, or a nested screen when the intent carries "target". In that
 * case it builds the fragment class named by the "fragment" extra and passes the target as its
 * argument. The "m" mode reaches MainSettingsFragment only on first creation.
 */
package com.minovex.fs.ui.prefs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import dkc.video.beta_vbox.R;

public class SettingsActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.menu_settings));
        // On recreation the mode is "n", so a mode from the intent acts only once.
        String mode = savedInstanceState == null && getIntent() != null ? getIntent().getStringExtra("m") : "n";
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Unlike the mode, the target is read again on recreation, so the same nested screen is
        // rebuilt.
        String target = getIntent() != null ? getIntent().getStringExtra("target") : null;
        if (target != null) {
            // A nested screen of a sub-screen: the same fragment class, loading only that subtree
            Fragment f = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), getIntent().getStringExtra("fragment"));
            Bundle args = new Bundle();
            args.putString("target", target);
            f.setArguments(args);
            ft.replace(R.id.content, f);
        } else {
            ft.replace(R.id.content, MainSettingsFragment.newInstance(mode));
        }
        ft.commit();
    }
}

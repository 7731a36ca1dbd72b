package com.minovex.fs.ui.prefs;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import dkc.video.beta_vbox.R;

/**
 * Main settings screen. The "m" extra is honoured only on first creation, otherwise "n".
 */
public class SettingsActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.menu_settings));
        String mode = savedInstanceState == null && getIntent() != null ? getIntent().getStringExtra("m") : "n";
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, MainSettingsFragment.newInstance(mode));
        ft.commit();
    }
}

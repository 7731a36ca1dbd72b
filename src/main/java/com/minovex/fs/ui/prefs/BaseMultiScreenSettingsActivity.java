/*
 * Base for settings activities that show a single fragment supplied by the subclass, forwarding
 * the intent's "target" extra as that fragment's argument.
 */
package com.minovex.fs.ui.prefs;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import dkc.video.beta_vbox.R;

abstract public class BaseMultiScreenSettingsActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseSettingsFragment f = createFragment();
        Intent intent = getIntent();
        if (intent != null) {
            String target = intent.getStringExtra("target");
            // Without a target no arguments are set, so the fragment sees getArguments() as null.
            if (target != null) {
                Bundle args = new Bundle();
                args.putString("target", target);
                f.setArguments(args);
            }
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, f);
        ft.commit();
    }

    abstract protected BaseSettingsFragment createFragment();
}

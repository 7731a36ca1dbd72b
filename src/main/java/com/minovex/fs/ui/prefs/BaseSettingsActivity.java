/*
 * Base for settings screens using the activity_settings layout; Up is consumed when the fragment
 * in R.id.content says through restartAppIfNeeded() that it cannot leave yet.
 */
package com.minovex.fs.ui.prefs;

import android.view.MenuItem;

import com.minovex.fs.ui.activities.BaseActivity;

import dkc.video.beta_vbox.R;

abstract public class BaseSettingsActivity extends BaseActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!canLeaveScreen()) return true;
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean canLeaveScreen() {
        // The cast requires the content fragment to be a BasePrefsFragment; an empty container
        // lets the screen close.
        BasePrefsFragment f = (BasePrefsFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        return f == null || f.restartAppIfNeeded();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }
}

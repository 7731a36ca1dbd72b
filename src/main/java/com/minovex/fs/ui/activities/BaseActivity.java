/*
 * Common base for the app's activities: onCreate applies the light or dark theme from a stored
 * preference before the window is created, initialises FlagChecker and tags Crashlytics with its
 * user id, then inflates the subclass layout and, if it has a view with id toolbar, installs it as
 * the support action bar and lets setupActionBar configure it. The up/home menu item goes to the
 * parent activity. On API 21 to 25, override configurations are skipped when the activity and the
 * application share the same uiMode.
 */
package com.minovex.fs.ui.activities;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.minovex.fs.util.DeviceUtils;
import com.peldavel.conf.AppConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ui.FlagChecker;
import dkc.video.beta_vbox.R;
import dkc.video.hdbox.ui.rx.RxAppCompatActivity;

abstract public class BaseActivity extends RxAppCompatActivity {
    private static final boolean isElevationFixNeeded = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1;

    protected Toolbar toolbar;

    /**
     * Subclasses return the content layout; zero or a negative value makes onCreate set no content
     * view and look up no toolbar.
     */
    protected abstract
    @LayoutRes
    int getLayoutId();

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        // Elevation is set on the toolbar field, which onCreate assigns before calling this. Any
        // exception from either step is swallowed, so the support action bar can stay unset.
        try {
            if (DeviceUtils.hasLollipopApi()) this.toolbar.setElevation(1);
            super.setSupportActionBar(toolbar);
        } catch (Throwable exp) {
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration configuration) {
        if (isElevationFixNeeded &&
                (getResources().getConfiguration().uiMode == getApplicationContext().getResources().getConfiguration().uiMode)) return;
        super.applyOverrideConfiguration(configuration);
    }

    protected void applyTheme() {
        // Stored value "1" selects the dark theme; a missing preference defaults to "0", the light
        // theme.
        if (AppConfig.getString(getApplicationContext(), "pref_theme", "0").equals("1")) {
            setTheme(R.style.Theme_VBApp_Dark);
        } else {
            setTheme(R.style.Theme_VBApp);
        }
    }

    protected void setupActionBar() {
        setActionBarHomeEnabled(true);
    }

    protected void setActionBarHomeEnabled(boolean enabled) {
        if (toolbar == null) return;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(enabled);
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate so the window and inflated views use the
        // chosen theme.
        applyTheme();
        super.onCreate(savedInstanceState);

        FlagChecker.init(getApplicationContext());
        FirebaseCrashlytics.getInstance().setUserId(FlagChecker.getUserId(this));

        if (getLayoutId() > 0) {
            setContentView(getLayoutId());

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                setupActionBar();
            }
        }

        // The returned instance is not kept; the call only creates the analytics instance for this
        // context.
        FirebaseAnalytics.getInstance(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up returns to the parent activity declared for this one; drawer subclasses can
        // intercept this item before it gets here.
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

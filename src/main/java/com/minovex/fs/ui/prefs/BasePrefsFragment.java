package com.minovex.fs.ui.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.activity.b;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.g_2;

import com.minovex.fs.ui.activities.SplashActivity;

public abstract class BasePrefsFragment extends g_2
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private boolean reloadPending = false;
    private b backCallback;

    /**
     * Sets the flag checked by restartAppIfNeeded when the user goes back.
     */
    protected void markReloadNeeded() {
        reloadPending = true;
        backCallback.f(true);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public void M0(Context context) {
        super.M0(context);
        // set backCallback
        backCallback = new b(false) {
            @Override
            public void b() {
                if (restartAppIfNeeded())
                    f(false);
            }
        };

        Q1().h().a(this, backCallback);
    }

    /**
     * Returns false when a reload was pending, whether or not an activity was attached to
     * relaunch. Returns true when nothing was pending.
     */
    boolean restartAppIfNeeded() {
        if (reloadPending) {
            backCallback.f(false);
            Activity ctx = F();
            if (ctx != null) {
                // Relaunch through the splash screen so the changed settings are applied
                Intent restartIntent = new Intent(ctx, SplashActivity.class);
                restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The "RELOAD_APP" extra tells the splash screen this launch is a restart.
                restartIntent.putExtra("RELOAD_APP", true);
                ctx.startActivity(restartIntent);
                ctx.finish();
            }
            return false;
        }
        return true;
    }

    protected void removePreference(String key) {
        removePreferenceFromGroup(null, key);
    }

    /**
     * A null groupKey removes from the root. A missing preference or group makes this a no-op. A
     * non-null groupKey must name a PreferenceGroup or the cast fails.
     */
    protected void removePreferenceFromGroup(String groupKey, String key) {
        Preference remove = b(key);
        if (remove != null) {
            PreferenceGroup root = groupKey == null ? x2() : (PreferenceGroup) b(groupKey);
            if (root != null) {
                root.R0(remove);
            }
        }
    }

    @Override
    public void f1() {
        //noinspection ConstantConditions
        x2().B().unregisterOnSharedPreferenceChangeListener(this);
        super.f1();
    }

    /**
     * Registration here pairs with unregistration in f1, so change callbacks only arrive between
     * the two.
     */
    @Override
    public void k1() {
        super.k1();
        //noinspection ConstantConditions
        x2().B()
                .registerOnSharedPreferenceChangeListener(this);
    }
}

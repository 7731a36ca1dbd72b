/*
 * Base for settings fragments that listens for preference changes only while resumed and can turn
 * the next back press into a full app relaunch. A subclass calls markReloadNeeded from its change
 * handling; that sets reloadPending and enables the back callback. When back is then pressed, the
 * callback calls restartAppIfNeeded, which relaunches SplashActivity in a fresh task and finishes
 * the current activity. The callback is created in onAttach, so markReloadNeeded must not run
 * before the fragment is attached. onSharedPreferenceChanged is an empty hook that subclasses
 * override and then call through.
 */
package com.minovex.fs.ui.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.activity.OnBackPressedCallback;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceFragmentCompat;

import com.minovex.fs.ui.activities.SplashActivity;

public abstract class BasePrefsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set only by markReloadNeeded. While it is true, restartAppIfNeeded relaunches the app
     * instead of returning true.
     */
    private boolean reloadPending = false;
    /**
     * Null until onAttach runs. It starts disabled, so back presses reach other handlers until a
     * reload is requested.
     */
    private OnBackPressedCallback backCallback;

    protected void markReloadNeeded() {
        reloadPending = true;
        backCallback.setEnabled(true);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // set backCallback
        backCallback = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                // A true result means no reload was pending, so the callback switches itself off.
                // On the restart path, restartAppIfNeeded has already disabled it.
                if (restartAppIfNeeded())
                    setEnabled(false);
            }
        };

        // Passing the fragment as lifecycle owner keeps the callback active only while the
        // fragment is started and removes it when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    /**
     * Returns false after starting a relaunch, or when a reload is pending but the fragment has no
     * activity. Returns true when nothing is pending.
     */
    boolean restartAppIfNeeded() {
        if (reloadPending) {
            backCallback.setEnabled(false);
            Activity ctx = getActivity();
            if (ctx != null) {
                // Relaunch through the splash screen so the changed settings are applied
                Intent restartIntent = new Intent(ctx, SplashActivity.class);
                // NEW_TASK together with CLEAR_TASK drops the current task, so the splash screen
                // starts alone in a new one and does not appear in recents.
                restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Tells SplashActivity that this launch is a reload rather than a normal start.
                restartIntent.putExtra("RELOAD_APP", true);
                ctx.startActivity(restartIntent);
                // Finishes the settings activity so it does not stay behind the relaunched splash
                // screen.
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
     * A null groupKey means the top-level screen. Nothing happens if either key is not found. The
     * group only removes its own direct children, so a preference nested in a sub-group needs that
     * sub-group's key.
     */
    protected void removePreferenceFromGroup(String groupKey, String key) {
        Preference remove = findPreference(key);
        if (remove != null) {
            PreferenceGroup root = groupKey == null ? getPreferenceScreen() : (PreferenceGroup) findPreference(groupKey);
            if (root != null) {
                root.removePreference(remove);
            }
        }
    }

    /**
     * Unregistering here pairs with the registration in onResume. Change callbacks therefore stop
     * arriving once the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        //noinspection ConstantConditions
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * Registration here pairs with unregistration in onPause, so change callbacks only arrive between
     * the two.
     */
    @Override
    public void onResume() {
        super.onResume();
        //noinspection ConstantConditions
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }
}

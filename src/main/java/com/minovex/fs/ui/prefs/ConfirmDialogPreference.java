/*
 * A DialogPreference whose dialog is opened by showConfirmDialog as a KeyedPreferenceDialog keyed
 * by the preference key. The four constructors pass their arguments straight to DialogPreference.
 */
package com.minovex.fs.ui.prefs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentManager;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class ConfirmDialogPreference extends DialogPreference {
    public ConfirmDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ConfirmDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ConfirmDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfirmDialogPreference(Context context) {
        super(context);
    }

    /**
     * Returns true for any ConfirmDialogPreference, even when a dialog is already open, so the
     * caller treats the click as handled; every other preference type returns false.
     */
    static boolean showConfirmDialog(PreferenceFragmentCompat caller, Preference preference) {
        if (preference instanceof ConfirmDialogPreference) {
            final FragmentManager fragmentManager = caller.getParentFragmentManager();

            // The tag lookup stops a second dialog, for example from a double tap, from stacking
            // on one that is already showing.
            boolean fragmentCreated = fragmentManager
                    .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") != null;
            if (!fragmentCreated) {
                final KeyedPreferenceDialog dialogFragment =
                        KeyedPreferenceDialog.newInstance(preference.getKey());
                // The calling fragment becomes the dialog's target, which preference dialogs use
                // to find their preference by key.
                dialogFragment.setTargetFragment(caller, 0);
                dialogFragment.show(fragmentManager, "androidx.preference.PreferenceFragment.DIALOG");
            }
            return true;
        }
        return false;
    }
}

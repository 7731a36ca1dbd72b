/*
 * Preference dialog that turns its preference's key into a boolean confirmation flag in the
 * default shared preferences. Attaching the dialog writes false to the key, and a positive close
 * writes true. Listeners such as SavedDataSettingsFragment therefore see the key turn true only
 * after the user confirms.
 */
package com.minovex.fs.ui.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceManager;

public class KeyedPreferenceDialog extends PreferenceDialogFragmentCompat {

    public static KeyedPreferenceDialog newInstance(String key) {
        final KeyedPreferenceDialog fragment = new KeyedPreferenceDialog();
        final Bundle b = new Bundle(1);
        // "key" is the argument name PreferenceDialogFragmentCompat reads to find its preference,
        // so getPreference depends on this exact name.
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        Preference preference = getPreference();
        // A negative close, or a missing preference, leaves the flag at the false written in
        // onAttach.
        if (positiveResult && preference != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).edit();
            editor.putBoolean(preference.getKey(), true);
            editor.apply();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reset the flag so only a confirmed dialog sets it again
        Preference preference = getPreference();
        if (preference != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).edit();
            editor.putBoolean(preference.getKey(), false);
            editor.apply();
        }
    }
}

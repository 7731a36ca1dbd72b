package com.minovex.fs.ui.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.f;
import androidx.preference.j_2;

public class KeyedPreferenceDialog extends f {

    public static KeyedPreferenceDialog newInstance(String key) {
        final KeyedPreferenceDialog fragment = new KeyedPreferenceDialog();
        // The bundle is sized for its single "key" entry.
        final Bundle b = new Bundle(1);
        b.putString("key", key);
        fragment.Z1(b);
        return fragment;
    }

    @Override
    public void K2(boolean positiveResult) {
        Preference preference = G2();
        if (positiveResult && preference != null) {
            SharedPreferences.Editor editor = j_2.b(preference.j()).edit();
            editor.putBoolean(preference.r(), true);
            editor.apply();
        }
    }

    @Override
    public void M0(Context context) {
        super.M0(context);
        // Reset the flag so only a confirmed dialog sets it again
        Preference preference = G2();
        if (preference != null) {
            SharedPreferences.Editor editor = j_2.b(preference.j()).edit();
            editor.putBoolean(preference.r(), false);
            editor.apply();
        }
    }
}

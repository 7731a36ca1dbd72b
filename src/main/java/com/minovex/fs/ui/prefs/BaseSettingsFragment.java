package com.minovex.fs.ui.prefs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

public abstract class BaseSettingsFragment extends BasePrefsFragment {
    protected String targetKey = null;

    protected abstract void setupPreferences();

    /**
     * The "target" extra uses the same name that P0 reads back as the key of the screen to show.
     */
    @Override
    public void t(PreferenceScreen preferenceScreen) {
        // Nested screens are opened in a new instance of the hosting activity
        Intent intent = new Intent(F(), F().getClass())
                .putExtra("target", preferenceScreen.r());
        o2(intent);
        super.t(preferenceScreen);
    }

    /**
     * Left empty because the XML is loaded in P0, depending on the "target" argument.
     */
    @Override
    public void B2(Bundle bundle, String s) {
    }

    @Override
    public void P0(Bundle bundle) {
        super.P0(bundle);
        String title = "";
        Bundle args = K();
        // With a target, only the subtree under that key is loaded and its title is used.
        // Otherwise the whole XML is loaded and the title stays empty.
        if (args != null && args.getString("target") != null) {
            targetKey = args.getString("target");
            J2(getPreferenceXmlResId(), args.getString("target"));
            Preference p = b(args.getString("target"));
            if (p != null) title = p.E().toString();
        } else {
            targetKey = null;
            t2(getPreferenceXmlResId());
        }

        if (F() instanceof AppCompatActivity && ((AppCompatActivity) F()).T() != null) {
            ((AppCompatActivity) F()).T().y(!TextUtils.isEmpty(title) ? title : "");
        }

        // Runs last so subclasses can look up preferences from the XML just loaded.
        setupPreferences();
    }

    @Override
    public void p(Preference preference) {
        // Other preferences, and confirm preferences for which showConfirmDialog returns false,
        // fall through to the default handling.
        if (!(preference instanceof ConfirmDialogPreference)
                || !ConfirmDialogPreference.showConfirmDialog(this, preference)) {
            super.p(preference);
        }
    }

    protected abstract int getPreferenceXmlResId();
}

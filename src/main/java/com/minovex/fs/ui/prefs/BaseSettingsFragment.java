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
     * The "target" extra uses the same name that onCreate reads back as the key of the screen to show.
     */
    @Override
    public void onNavigateToScreen(PreferenceScreen preferenceScreen) {
        // Nested screens are opened in a new instance of the hosting activity
        Intent intent = new Intent(getActivity(), getActivity().getClass())
                .putExtra("target", preferenceScreen.getKey()).putExtra("fragment", getClass().getName());
        startActivity(intent);
        super.onNavigateToScreen(preferenceScreen);
    }

    /**
     * Left empty because the XML is loaded in onCreate, depending on the "target" argument.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String title = "";
        Bundle args = getArguments();
        // With a target, only the subtree under that key is loaded and its title is used.
        // Otherwise the whole XML is loaded and the title stays empty.
        if (args != null && args.getString("target") != null) {
            targetKey = args.getString("target");
            setPreferencesFromResource(getPreferenceXmlResId(), args.getString("target"));
            Preference p = findPreference(args.getString("target"));
            if (p != null) title = p.getTitle().toString();
        } else {
            targetKey = null;
            addPreferencesFromResource(getPreferenceXmlResId());
        }

        if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(!TextUtils.isEmpty(title) ? title : "");
        }

        // Runs last so subclasses can look up preferences from the XML just loaded.
        setupPreferences();
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Other preferences, and confirm preferences for which showConfirmDialog returns false,
        // fall through to the default handling.
        if (!(preference instanceof ConfirmDialogPreference)
                || !ConfirmDialogPreference.showConfirmDialog(this, preference)) {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    protected abstract int getPreferenceXmlResId();
}

/*
 * Sets up the torrent settings screen from its own XML. The master torrent checkbox is enabled or
 * disabled by a feature flag, and its default comes from app config. Each torrent source then gets
 * a per-source preference that is either removed or enabled, depending on whether that source is
 * active.
 */
package com.minovex.fs.ui.prefs;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.minovex.fs.sources.VideoSources;
import com.peldavel.conf.AppConfig;

import dkc.video.beta_vbox.R;

import app.features.FeatureFlags;

public class TorrentSettingsFragment extends BaseSettingsFragment {
    @Override
    protected int getPreferenceXmlResId() {
        return R.xml.torrent_settings;
    }

    @Override
    protected void setupPreferences() {
        updateTorrentPrefs();

    }

    /**
     * Keys that are empty, and preferences absent from the screen, are ignored. An inactive source
     * loses its preference entirely instead of being shown disabled. In the else branch
     * sourceAllowed is always true, so the call there always enables the preference.
     */
    private void updateSourcePref(String prefKey, int sourceId) {
        if (!TextUtils.isEmpty(prefKey)) {
            Preference pref = findPreference(prefKey);
            boolean sourceAllowed = VideoSources.isSourceActive(getActivity(), sourceId);
            if (pref != null) {
                if (!sourceAllowed) {
                    removePreference(prefKey);
                } else {
                    pref.setEnabled(sourceAllowed);
                }
            }
        }
    }

    private void updateTorrentPrefs() {
        boolean torrentsActive = FeatureFlags.isTorrentsEnabled(getActivity());
        CheckBoxPreference pref = (CheckBoxPreference) findPreference("enable_torrents");
        if (pref != null) {
            pref.setEnabled(torrentsActive);
            // The default only matters when no value has been stored for the key yet. It is false
            // when app config has no "trrenabledbydef" entry.
            pref.setDefaultValue(AppConfig.getBoolean(getContext(), "trrenabledbydef", Boolean.FALSE));
        }

        // Each torrent source id is mapped to its preference key through VideoSources and handled
        // independently.
        for (int sourceId : VideoSources.getTorrentSourceIds()) {
            updateSourcePref(VideoSources.getTorrentPrefKey(sourceId), sourceId);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
    }
}

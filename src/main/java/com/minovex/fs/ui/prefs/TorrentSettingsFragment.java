package com.minovex.fs.ui.prefs;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.minovex.fs.sources.VideoSources;
import com.peldavel.conf.AppConfig;

import dkc.video.beta_vbox.R;

import core.features.FeatureFlags;

/**
 * Torrent settings screen. It hides per-source entries for torrent sources that are inactive.
 */
public class TorrentSettingsFragment extends BaseSettingsFragment {
    @Override
    protected int getPreferencesResId() {
        return R.xml.torrent_settings;
    }

    @Override
    protected void setupPreferences() {
        updateTorrentPrefs();

    }

    /**
     * An empty key, or one that yields no preference, is ignored. An inactive source has its
     * preference removed, not just left as is.
     */
    private void updateSourcePref(String prefKey, int sourceId) {
        if (!TextUtils.isEmpty(prefKey)) {
            Preference pref = b(prefKey);
            boolean sourceAllowed = VideoSources.isSourceActive(F(), sourceId);
            if (pref != null) {
                if (!sourceAllowed) {
                    removePreference(prefKey);
                } else {
                    pref.p0(sourceAllowed);
                }
            }
        }
    }

    private void updateTorrentPrefs() {
        boolean torrentsActive = FeatureFlags.isTorrentsEnabled(F());
        CheckBoxPreference pref = (CheckBoxPreference) b("enable_torrents");
        if (pref != null) {
            pref.p0(torrentsActive);
            // Falls back to false when the config has no "trrenabledbydef" entry.
            pref.o0(AppConfig.getBoolean(M(), "trrenabledbydef", Boolean.FALSE));
        }

        // Each torrent source id is mapped to its own preference key.
        for (int sourceId : VideoSources.getTorrentSourceIds()) {
            updateSourcePref(VideoSources.getTorrentPrefKey(sourceId), sourceId);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
    }
}

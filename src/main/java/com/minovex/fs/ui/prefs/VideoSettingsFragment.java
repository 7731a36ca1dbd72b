/*
 * Drives the video settings screen: player choice, video-search opt-in, and per-source toggles
 * plus a default-source list built from the enabled sources. setupPreferences fills the player and
 * downloader lists, then syncs the player-dependent checkboxes and the source preferences.
 * onSharedPreferenceChanged reacts to later edits. It refreshes the player checkboxes when the
 * default player changes and shows a confirmation dialog when video search is switched on. It also
 * rebuilds the default-source list when any "enable…_video" key changes. useDefaultPlayer is
 * cached from PlayerSupport and later used as the default value for two specific sources.
 */
package com.minovex.fs.ui.prefs;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.afollestad.materialdialogs.MaterialDialog;
import com.minovex.fs.sources.VideoSources;
import com.minovex.fs.util.PlayerSupport;
import com.peldavel.conf.AppConfig;

import app.ui.FlagChecker;
import dkc.video.beta_vbox.R;
import dkc.video.players.external.ExternalPlayer;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class VideoSettingsFragment extends BaseSettingsFragment {
    /**
     * Cached result of PlayerSupport.usesDefaultPlayer. It is refreshed in setupPreferences and
     * whenever "default_player" changes, and read by updateVideoSourcePref.
     */
    private boolean useDefaultPlayer = false;

    @Override
    protected int getPreferenceXmlResId() {
        return R.xml.video_settings;
    }

    @Override
    protected void setupPreferences() {
        useDefaultPlayer = PlayerSupport.usesDefaultPlayer(getContext());
        CheckBoxPreference p = (CheckBoxPreference) findPreference("asked_enable_video_sear\u0441h");
        if (p != null) {
            p.setEnabled(true);
            // When feature flag 8 is on and the stored value is true (true is also the fallback
            // when nothing is stored), the true value is written back explicitly and the box is
            // ticked. With the flag off, the stored value is left untouched.
            if (FlagChecker.isEnabled((byte) 8)) {
                if (AppConfig.getBoolean(getActivity(), "asked_enable_video_sear\u0441h", Boolean.TRUE)) {
                    AppConfig.putBoolean(getActivity(), "asked_enable_video_sear\u0441h", Boolean.TRUE);
                    p.setChecked(true);
                }
            }

            p.setDefaultValue(FlagChecker.isEnabled((byte) 8));
        }

        // The player and downloader lists are filled before updatePlayerPrefs reads the chosen
        // player. updateSourcePrefs runs last, after useDefaultPlayer has been set above.
        PrefsHelper.setupPlayerList(this);
        PrefsHelper.setupDownloaderList(this, null);

        updatePlayerPrefs();
        updateSourcePrefs();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("default_player")) {
            updatePlayerPrefs();
            useDefaultPlayer = PlayerSupport.usesDefaultPlayer(getContext());
        }

        // The dialog appears only when the new stored value is true. Confirming keeps it. The
        // negative button and cancelling (back or tapping outside) both go through
        // resetVideoSearchPrompt, which writes false and unticks the box.
        if (key.equals("asked_enable_video_sear\u0441h")
                && AppConfig.getBoolean(getActivity(), key, Boolean.FALSE)) {
            
            MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
            dialog.title(R.string.video_search, null);
            dialog.positiveButton(R.string.alert_dialog_confirm, null, null);
            dialog.negativeButton(R.string.alert_dialog_cancel, null, new Function1<MaterialDialog, Unit>() {
                @Override
                public Unit invoke(MaterialDialog dialog) {
                    resetVideoSearchPrompt();
                    return null;
                }
            });
            dialog.message(R.string.enable_video_search_msg, null, null);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    resetVideoSearchPrompt();
                }
            });
            dialog.show();
        }


        // Any key shaped like "enable…_video" is treated as a source toggle, so the default-source
        // choices are rebuilt to match the sources now enabled.
        if (key.startsWith("enable") && key.endsWith("_video")) {
            updateDefaultSourceList();
        }
        super.onSharedPreferenceChanged(sharedPreferences, key);
    }

    /**
     * With no external player, both checkboxes are disabled. Playlist follows the player's own
     * supportsPlaylist flag. The second checkbox is enabled only for player id 222.
     */
    private void updatePlayerPrefs() {
        ExternalPlayer p = ExternalPlayer.getPlayer(getActivity());
        boolean formxSelected = false;
        boolean playListSelected = false;
        if (p != null) {
            playListSelected = p.supportsPlaylist();
            formxSelected = p.getPlayerId() == 222;
        }
        CheckBoxPreference pp = (CheckBoxPreference) findPreference("enable_playlist");
        if (pp != null)
            pp.setEnabled(playListSelected);
        pp = (CheckBoxPreference) findPreference("use_hw_formx");
        if (pp != null)
            pp.setEnabled(formxSelected);
    }

    /**
     * Writes false through AppConfig and also unticks the checkbox, so the stored value and the UI
     * agree after the user declines.
     */
    private void resetVideoSearchPrompt() {
        AppConfig.putBoolean(getActivity(), "asked_enable_video_sear\u0441h", Boolean.FALSE);
        CheckBoxPreference p = (CheckBoxPreference) findPreference("asked_enable_video_sear\u0441h");
        if (p != null)
            p.setChecked(false);
    }

    /**
     * Priorities are loaded before the per-source preferences and the default-source list are
     * built from VideoSources.
     */
    private void updateSourcePrefs() {
        VideoSources.loadPriorities(getActivity());
        for (int sourceId : VideoSources.getAllSourceIds()) {
            updateVideoSourcePref(VideoSources.getVideoPrefKey(sourceId), sourceId);
        }
        updateDefaultSourceList();
    }

    /**
     * Entries are source names and entry values are the ids as strings, in the order
     * getEnabledSources returns them. For example, enabled ids 3 and 7 give the values "3" and
     * "7". Any previous entries are replaced each time.
     */
    public void updateDefaultSourceList() {
        ListPreference listPref = (ListPreference) getPreferenceScreen().findPreference("default_video_source");
        if (listPref != null) {
            listPref.setDefaultValue("0");

            ArrayList<CharSequence> items = new ArrayList<>();
            ArrayList<CharSequence> values = new ArrayList<>();
            for (int srcId : VideoSources.getEnabledSources(getActivity())) {
                items.add(VideoSources.getSourceName(getActivity(), srcId));
                values.add(Integer.toString(srcId));
            }

            listPref.setEntries(items.toArray(new CharSequence[items.size()]));
            listPref.setEntryValues(values.toArray(new CharSequence[values.size()]));
        }
    }

    /**
     * Source preferences live inside the nested "pref_videos_scr" screen, so they are looked up
     * and removed there rather than on the root screen. An inactive source is removed. An active
     * one is enabled, and for source ids 28 and 11 its default follows useDefaultPlayer.
     */
    private void updateVideoSourcePref(String prefKey, int sourceId) {
        if (!TextUtils.isEmpty(prefKey)) {
            PreferenceScreen scr = (PreferenceScreen) findPreference("pref_videos_scr");
            if (scr != null) {
                Preference pref = scr.findPreference(prefKey);
                boolean sourceAllowed = VideoSources.isSourceActive(getActivity(), sourceId);
                if (pref != null) {
                    if (!sourceAllowed) {
                        scr.removePreference(pref);
                    } else {
                        pref.setEnabled(sourceAllowed);
                        if (sourceId == 28 || sourceId == 11) {
                            pref.setDefaultValue(useDefaultPlayer);
                        }
                    }
                }

            }
        }
    }
}

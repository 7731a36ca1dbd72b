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
     * Cached copy of PlayerSupport.usesDefaultPlayer. It is refreshed in setupPreferences and when
     * "default_player" changes.
     */
    private boolean useDefaultPlayer = false;

    @Override
    protected int getPreferencesResId() {
        return R.xml.video_settings;
    }

    @Override
    protected void setupPreferences() {
        // Must be set before updateSourcePrefs below, which reads it for sources 28 and 11.
        useDefaultPlayer = PlayerSupport.usesDefaultPlayer(M());
        CheckBoxPreference p = (CheckBoxPreference) b("asked_enable_video_sear\u0441h");
        if (p != null) {
            p.p0(true);
            if (FlagChecker.isEnabled((byte) 8)) {
                // A missing entry reads as true and is then written back as true, so it becomes an
                // explicit stored value.
                if (AppConfig.getBoolean(F(), "asked_enable_video_sear\u0441h", Boolean.TRUE)) {
                    AppConfig.putBoolean(F(), "asked_enable_video_sear\u0441h", Boolean.TRUE);
                    p.J0(true);
                }
            }

            p.o0(FlagChecker.isEnabled((byte) 8));
        }

        PrefsHelper.prepare(this);
        PrefsHelper.update(this, null);

        updatePlayerPrefs();
        updateSourcePrefs();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("default_player")) {
            updatePlayerPrefs();
            useDefaultPlayer = PlayerSupport.usesDefaultPlayer(M());
        }

        // The prompt appears only when the value has just turned true. Cancelling, or the cancel
        // button, calls resetVideoSearchPrompt. Confirm has no callback, so the value stays true.
        if (key.equals("asked_enable_video_sear\u0441h")
                && AppConfig.getBoolean(F(), key, Boolean.FALSE)) {
            
            MaterialDialog dialog = new MaterialDialog(F(), MaterialDialog.d());
            dialog.v(R.string.video_search, null);
            dialog.s(R.string.alert_dialog_confirm, null, null);
            dialog.p(R.string.alert_dialog_cancel, null, new Function1<MaterialDialog, Unit>() {
                @Override
                public Unit invoke(MaterialDialog dialog) {
                    resetVideoSearchPrompt();
                    return null;
                }
            });
            dialog.n(R.string.enable_video_search_msg, null, null);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    resetVideoSearchPrompt();
                }
            });
            dialog.show();
        }


        // Any key starting with "enable" and ending with "_video" rebuilds the default source
        // list.
        if (key.startsWith("enable") && key.endsWith("_video")) {
            updateDefaultSourceList();
        }
        // The base handler runs after the local handling above.
        super.onSharedPreferenceChanged(sharedPreferences, key);
    }

    /**
     * Both checkboxes depend on the selected external player. With no player selected, both get
     * false.
     */
    private void updatePlayerPrefs() {
        ExternalPlayer p = ExternalPlayer.getSelected(F());
        boolean formxSelected = false;
        boolean playListSelected = false;
        if (p != null) {
            playListSelected = p.supportsPlaylist();
            formxSelected = p.getId() == 222;
        }
        CheckBoxPreference pp = (CheckBoxPreference) b("enable_playlist");
        if (pp != null)
            pp.p0(playListSelected);
        pp = (CheckBoxPreference) b("use_hw_formx");
        if (pp != null)
            pp.p0(formxSelected);
    }

    /**
     * Writes false back under the same key as the checkbox, so the switch the user just made is
     * undone.
     */
    private void resetVideoSearchPrompt() {
        AppConfig.putBoolean(F(), "asked_enable_video_sear\u0441h", Boolean.FALSE);
        CheckBoxPreference p = (CheckBoxPreference) b("asked_enable_video_sear\u0441h");
        if (p != null)
            p.J0(false);
    }

    private void updateSourcePrefs() {
        VideoSources.loadPriorities(F());
        for (int sourceId : VideoSources.getAllSourceIds()) {
            updateVideoSourcePref(VideoSources.getVideoPrefKey(sourceId), sourceId);
        }
        updateDefaultSourceList();
    }

    /**
     * Rebuilds the choices from the currently enabled sources. The label is the source name and
     * the value is the decimal id, e.g. id 5 gives "5". With no enabled sources both arrays are
     * empty.
     */
    public void updateDefaultSourceList() {
        ListPreference listPref = (ListPreference) x2().K0("default_video_source");
        if (listPref != null) {
            listPref.o0("0");

            ArrayList<CharSequence> items = new ArrayList<>();
            ArrayList<CharSequence> values = new ArrayList<>();
            for (int srcId : VideoSources.getEnabledSources(F())) {
                items.add(VideoSources.getSourceName(F(), srcId));
                values.add(Integer.toString(srcId));
            }

            // Entries and values come from the same loop, so they stay index-aligned.
            listPref.U0(items.toArray(new CharSequence[items.size()]));
            listPref.V0(values.toArray(new CharSequence[values.size()]));
        }
    }

    /**
     * Searches only "pref_videos_scr", so a matching key elsewhere is left alone. Sources 28 and
     * 11 also receive useDefaultPlayer.
     */
    private void updateVideoSourcePref(String prefKey, int sourceId) {
        if (!TextUtils.isEmpty(prefKey)) {
            PreferenceScreen scr = (PreferenceScreen) b("pref_videos_scr");
            if (scr != null) {
                Preference pref = scr.K0(prefKey);
                boolean sourceAllowed = VideoSources.isSourceActive(F(), sourceId);
                if (pref != null) {
                    if (!sourceAllowed) {
                        scr.R0(pref);
                    } else {
                        pref.p0(sourceAllowed);
                        if (sourceId == 28 || sourceId == 11) {
                            pref.o0(useDefaultPlayer);
                        }
                    }
                }

            }
        }
    }
}

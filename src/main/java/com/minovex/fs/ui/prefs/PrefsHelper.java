/*
 * Static helpers shared by settings fragments. They attach URL-opening clicks to preferences and
 * fill the downloader and player lists with only the usable choices plus fixed fallback entries.
 * They also send a feedback e-mail that carries a diagnostics report, opening the contact page
 * instead when the chooser cannot be launched.
 */
package com.minovex.fs.ui.prefs;

import android.content.Context;
import android.content.Intent;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.minovex.fs.util.AppDiagnostics;
import com.minovex.fs.util.UiUtils;
import com.peldavel.embedviewer.EmbedLauncher;

import dkc.video.beta_vbox.R;
import dkc.video.players.downloaders.Downloader;
import dkc.video.players.external.ExternalPlayer;

import java.util.ArrayList;

public class PrefsHelper {
    /**
     * Does nothing if the fragment has no preference with this key. A click opens the URL through
     * UiUtils and counts as handled.
     */
    public static void bindLinkPreference(PreferenceFragmentCompat fragment, String key, String url){
        Preference thanks = fragment.findPreference(key);
        if(thanks != null){
            thanks.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    UiUtils.openUrl(preference.getContext(), url);
                    return true;
                }
            });
        }
    }

    public static void setupDownloaderList(PreferenceFragmentCompat self, int[] downloaders){
        ListPreference pref = (ListPreference) self.findPreference("default_downloader");
        if(pref != null){
            // The default comes from Downloader.getDefaultDownloaderId for the fragment's
            // activity.
            pref.setDefaultValue(Downloader.getDefaultDownloaderId(self.getActivity()));
            // A null array means every id that Downloader reports as supported.
            if (downloaders == null) {
                downloaders = Downloader.getSupportedIds();
            }
            ArrayList<CharSequence> entries = new ArrayList<>();
            ArrayList<CharSequence> entryValues = new ArrayList<>();
            for (int id : downloaders) {
                Downloader downloader = Downloader.create(id, self.getActivity());
                // Ids whose downloader is null or not available are skipped, and labels and values
                // are added together so they stay parallel.
                if (downloader != null && downloader.isAvailable()) {
                    entries.add(downloader.getDisplayName());
                    entryValues.add(Integer.toString(id));
                }
            }
            // The system default entry, value "0", is always added last, so the list is never
            // empty even when no downloader is available.
            entries.add(self.getString(R.string.system_default_downloader));
            entryValues.add("0");

            pref.setEntries(entries.toArray(new CharSequence[entries.size()]));
            pref.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
        }
    }

    public static void setupPlayerList(PreferenceFragmentCompat self){
        // Passing null makes the main overload use every id from ExternalPlayer.getPlayerIds.
        setupPlayerList(self, null);
    }

    public static void setupPlayerList(PreferenceFragmentCompat self, int[] playerIds) {
        ListPreference pref = (ListPreference) self.findPreference("default_player");
        if (pref != null) {
            // "12" is both the default value and the value of the default-player entry appended
            // below, so the default always matches an entry.
            pref.setDefaultValue(String.valueOf(12));
            if (playerIds == null) {
                playerIds = ExternalPlayer.getPlayerIds();
            }
            ArrayList<CharSequence> entries = new ArrayList<>();
            ArrayList<CharSequence> entryValues = new ArrayList<>();
            for (int id : playerIds) {
                ExternalPlayer player = ExternalPlayer.createPlayer(id, self.getActivity());
                // Unlike downloaders, the created player is not null-checked, so createPlayer must
                // return a player for every id passed in.
                if (player.isInstalled()) {
                    entries.add(player.getPlayerName());
                    entryValues.add(Integer.toString(id));
                }
            }
            // Two fixed choices always follow the installed players. For example, with ids 3 and 5
            // where only 5 is installed, the values become "5", "12", "0".
            entries.add(self.getResources().getString(R.string.default_player_name));
            entryValues.add(String.valueOf(12));
            entries.add(self.getResources().getString(R.string.ask_player));
            entryValues.add("0");

            pref.setEntries(entries.toArray(new CharSequence[entries.size()]));
            pref.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
        }
    }

    public static void sendFeedbackEmail(Context context, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The diagnostics report is built at call time, when the e-mail is prepared.
        intent.putExtra(Intent.EXTRA_TEXT, AppDiagnostics.buildDiagnosticsReport(context));
        // Fall back to the contact page when no e-mail app handles the intent
        if (!EmbedLauncher.launchIntent(context, Intent.createChooser(intent, "E-mail..."))) {
            UiUtils.openUrl(context, context.getString(R.string.DKC_CONTACT_URL));
        }
    }
}

package com.minovex.fs.ui.prefs;

import android.content.Context;
import android.content.Intent;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.g_2;

import com.minovex.fs.util.AppDiagnostics;
import com.minovex.fs.util.UiUtils;
import com.peldavel.embedviewer.EmbedLauncher;

import dkc.video.beta_vbox.R;
import dkc.video.players.downloaders.Downloader;
import dkc.video.players.external.ExternalPlayer;

import java.util.ArrayList;

public class PrefsHelper {
    /**
     * Does nothing when the fragment has no preference under this key.
     */
    public static void bindLinkPreference(g_2 fragment, String key, String url){
        Preference thanks = fragment.b(key);
        if(thanks != null){
            thanks.w0(new Preference.d() {
                @Override
                public boolean a(Preference preference) {
                    // The URL is opened with the preference's own context, not the fragment's.
                    UiUtils.openUrl(preference.j(), url);
                    return true;
                }
            });
        }
    }

    public static void setupDownloaderList(g_2 self, int[] downloaders){
        ListPreference pref = (ListPreference) self.b("default_downloader");
        if(pref != null){
            pref.o0(Downloader.getDefaultDownloaderId(self.F()));
            // A null list means every supported downloader id is offered.
            if (downloaders == null) {
                downloaders = Downloader.getSupportedIds();
            }
            ArrayList<CharSequence> entries = new ArrayList<>();
            ArrayList<CharSequence> entryValues = new ArrayList<>();
            // Ids that create() cannot build, or whose downloader is not available, are skipped.
            // Entries and values are added in pairs so their indexes stay aligned.
            for (int id : downloaders) {
                Downloader downloader = Downloader.create(id, self.F());
                if (downloader != null && downloader.isAvailable()) {
                    entries.add(downloader.getDisplayName());
                    entryValues.add(Integer.toString(id));
                }
            }
            // The "0" system-default entry is always added last, so the list is never empty even
            // when no downloader is available.
            entries.add(self.n0(R.string.system_default_downloader));
            entryValues.add("0");

            pref.U0(entries.toArray(new CharSequence[entries.size()]));
            pref.V0(entryValues.toArray(new CharSequence[entryValues.size()]));
        }
    }

    public static void setupPlayerList(g_2 self){
        // Null makes the overload offer every player id.
        setupPlayerList(self, null);
    }

    public static void setupPlayerList(g_2 self, int[] playerIds) {
        ListPreference pref = (ListPreference) self.b("default_player");
        if (pref != null) {
            // "12" is also the value of the default-player entry added below.
            pref.o0(String.valueOf(12));
            if (playerIds == null) {
                playerIds = ExternalPlayer.getPlayerIds();
            }
            ArrayList<CharSequence> entries = new ArrayList<>();
            ArrayList<CharSequence> entryValues = new ArrayList<>();
            // Only installed players are listed. The ids passed in should not be 12 or 0, or the
            // values would repeat the fixed entries.
            for (int id : playerIds) {
                ExternalPlayer player = ExternalPlayer.createPlayer(id, self.F());
                if (player.isInstalled()) {
                    entries.add(player.getPlayerName());
                    entryValues.add(Integer.toString(id));
                }
            }
            // Two fixed entries always close the list. Example: ids {3, 5} with only 5 installed
            // gives the values ["5", "12", "0"].
            entries.add(self.h0().getString(R.string.default_player_name));
            entryValues.add(String.valueOf(12));
            entries.add(self.h0().getString(R.string.ask_player));
            entryValues.add("0");

            pref.U0(entries.toArray(new CharSequence[entries.size()]));
            pref.V0(entryValues.toArray(new CharSequence[entryValues.size()]));
        }
    }

    public static void sendFeedbackEmail(Context context, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        // EXTRA_EMAIL takes an array of addresses, not a single string.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The body is the diagnostics report, so the sender can add context above it.
        intent.putExtra(Intent.EXTRA_TEXT, AppDiagnostics.buildDiagnosticsReport(context));
        // Fall back to the contact page when no e-mail app handles the intent
        if (!EmbedLauncher.launchIntent(context, Intent.createChooser(intent, "E-mail..."))) {
            UiUtils.openUrl(context, context.getString(R.string.DKC_CONTACT_URL));
        }
    }
}

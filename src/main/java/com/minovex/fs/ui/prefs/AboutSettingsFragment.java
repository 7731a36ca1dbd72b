/*
 * Builds the about screen from R.xml.about_settings, filling its titles and summaries from app
 * flags, remote config links and the last update-check time. onCreatePreferences loads the XML and
 * then setupPreferences. That method sets the summaries, binds link entries, removes any social
 * link that has no configured URL, and attaches the click handlers. The "m" argument value "don"
 * opens the info menu at once. The update entry's summary is refreshed whenever the
 * "UPDATE_CHECKED_KEY" preference changes.
 */
package com.minovex.fs.ui.prefs;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.afollestad.materialdialogs.MaterialDialog;
import com.minovex.fs.FSApp;
import com.minovex.fs.util.AppDiagnostics;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.LogcatMailTask;
import com.minovex.fs.util.UiUtils;
import com.peldavel.conf.AppConfig;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import app.ui.FlagChecker;
import dkc.video.beta_vbox.R;
import dkc.video.hdbox.bg.workers.SiteAvailabilityTestWorker;
import dkc.video.hdbox.info.InfoMenu;
import dkc.video.hdbox.ui.dialogs.ChangeLogDialog;
import dkc.video.hdbox.ui.dialogs.TermsDialogUtils;
import dkc.video.info.SInfo;
import app.video.network.BaseApiClient;

import com.google.android.gms.security.ProviderInstaller;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutSettingsFragment extends BasePrefsFragment {

    /**
     * Counts taps on the about entry; the fifth tap resets it to zero and opens the diagnostics
     * dialog. It lives only in this fragment instance.
     */
    private int clickCount;

    public static AboutSettingsFragment newInstance(String mode) {
        Bundle args = new Bundle();
        // A null or empty mode is not stored, so onCreatePreferences falls back to "n".
        if (!TextUtils.isEmpty(mode)) args.putString("m", mode);
        AboutSettingsFragment fragment = new AboutSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setClickListener(String prefId, Preference.OnPreferenceClickListener listener) {
        Preference pref = findPreference(prefId);
        // Keys that are absent, such as one removed earlier, are skipped without error.
        if (pref != null && listener != null) pref.setOnPreferenceClickListener(listener);
    }

    private void setupPreferences() {
        // Removed before the handlers are attached, so the later donate listener finds no entry
        // and is skipped.
        if (FlagChecker.hasFlag((byte) 8)) removePreference("app_donate");

        updateAboutSummary();

        String url = AppConfig.getString(getContext(), "app_url_app_web_faq_url", "");
        Preference pref = findPreference("app_faq");
        if (pref != null) {
            pref.setSummary(url);
        }
        // Unlike setupLinkPreference, the FAQ entry is kept and bound even when its config value
        // is empty.
        PrefsHelper.bindLinkPreference(this, "app_faq", url);
        url = getString(R.string.DKC_MORE_APPS);
        PrefsHelper.bindLinkPreference(this, "app_moreAppsPref", url);

        setupLinkPreference("forum", "app_discuss_forum");
        setupLinkPreference("twitter", "app_news_twitter");
        setupLinkPreference("facebook", "app_news_facebook");
        setupLinkPreference("telegram", "app_news_telegram");
        setupLinkPreference("telegram_chat", "app_discuss_chat");

        setupClickHandlers();

        updateLastCheckTime();
    }

    /**
     * Looks up "app_url_" plus the key, e.g. "twitter" reads "app_url_twitter"; an empty value
     * removes the preference.
     */
    private void setupLinkPreference(String key, String preference) {
        String url = AppConfig.getString(getActivity(), "app_url_" + key, "");
        if (!TextUtils.isEmpty(url)) {
            Preference pref = findPreference(preference);
            if (pref != null) {
                pref.setSummary(url);
            }
            PrefsHelper.bindLinkPreference(this, preference, url);
        } else {
            removePreference(preference);
        }
    }

    private void setupClickHandlers() {
        setClickListener("app_termsOfUsePref", preference -> showTermsDialog(preference));
        setClickListener("app_changelog", preference -> showChangelog(preference));
        setClickListener("app_check_update", preference -> checkForUpdate(preference));
        setClickListener("app_feedback", new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Builds whose lowercased label contains "beta" send a logcat mail; all others
                // open a feedback email.
                if (AppDiagnostics.getAppLabel(getActivity()).toLowerCase().contains("beta")) {
                    new LogcatMailTask(getActivity()).execute();
                } else
                    PrefsHelper.sendFeedbackEmail(getActivity(), getString(R.string.app_name));
                return true;
            }
        });
        setClickListener("app_donate", preference -> showDonateDialog(preference));
        setClickListener("app_aboutPref", new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                clickCount++;
                if (clickCount >= 5) {
                    clickCount = 0;
                    showAboutDialog();
                }
                return true;
            }
        });
    }

    private boolean showTermsDialog(Preference preference) {
        showTermsDialogNow();
        return true;
    }

    private boolean showChangelog(Preference preference) {
        showChangelogDialog();
        return true;
    }

    private boolean checkForUpdate(Preference preference) {
        refreshAppState();
        return true;
    }

    private boolean showDonateDialog(Preference preference) {
        showInfoDialog();
        return true;
    }

    private void updateAboutSummary() {
        // The flag checker is initialized before the title, donate and version checks below read
        // it.
        FlagChecker.init(getActivity());
        Preference pref = findPreference("app_aboutPref");
        if (pref != null) {
            // The title is app_name_mod, followed by a space and the appp string only when flag 16
            // is set.
            pref.setTitle(String.format("%s%s", getString(R.string.app_name_mod), (FlagChecker.hasFlag((byte) 16) ? " " + getString(R.string.appp) : "")));
            Preference donatePref = findPreference("app_donate");
            if (donatePref != null) {
                donatePref.setTitle(FlagChecker.hasFlag((byte) 16) ? R.string.donate : R.string.activate_plus);
                donatePref.setSummary(FlagChecker.hasFlag((byte) 16) ? R.string.pref_vp_about : R.string.donate_desc);
            }
            String str = AppDiagnostics.getVersionName(getActivity());
            str = String.format("%s %s ", getString(R.string.version), str);

            // The demo end time is appended only when flag 32 is set and flags 16 and 8 are both
            // clear; it is formatted as dd/MM/yy HH:mm.
            if (FlagChecker.hasFlag((byte) 32) && !FlagChecker.hasFlag((byte) 16) && !FlagChecker.hasFlag((byte) 8)) {
                SInfo si = new SInfo();
                long dtime = si.dtime(getActivity());
                str += getString(R.string.app_show_demo_plus_until, new SimpleDateFormat("dd/MM/yy HH:mm").format(new Date(dtime)));
            }
            pref.setSummary(str);
        }
    }

    private void showAboutDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String msg = AppDiagnostics.buildDiagnosticsReport(activity);
            MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
            dialog.title(R.string.menu_about, null);
            dialog.message(null, msg, null);
            // The copy button copies exactly the report text shown in the dialog.
            dialog.positiveButton(R.string.action_copy, null, materialDialog -> {
                UiUtils.copyToClipboard(materialDialog.getContext(), msg);
                return null;
            });
            dialog.show();
        }
    }

    private void showChangelogDialog() {
        ChangeLogDialog.showChangeLogFromContext(getActivity(), false);
    }

    private void showTermsDialogNow() {
        TermsDialogUtils.show(getActivity());
    }

    private void updateLastCheckTime() {
        Preference pref = findPreference("app_check_update");
        if (pref != null) {
            long time = AppSettings.getUpdateCheckedTime(getActivity());
            // A stored time of zero or less shows an empty summary.
            pref.setSummary(time > 0 ? new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(time)) : "");
        }
    }

    private void showInfoDialog() {
        InfoMenu menu = new InfoMenu(getActivity());
        menu.showMenu();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.about_settings);
        setupPreferences();
        if (getArguments() != null) {
            // The match ignores case, so "DON" also opens the info menu.
            String mode = getArguments().getString("m", "n");
            if ("don".equalsIgnoreCase(mode)) {
                showInfoDialog();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("UPDATE_CHECKED_KEY")) updateLastCheckTime();
        super.onSharedPreferenceChanged(sharedPreferences, key);
    }

    /**
     * Manual update check: it clears the HTTP cache, forces update scheduling, and both runs and
     * schedules the site availability test. Below API 22 it also tries to install the Play
     * Services security provider; a repairable failure shows a Play Services error notification
     * and any other failure is logged.
     */
    private void refreshAppState() {
        BaseApiClient.clearHttpCache();
        FSApp.scheduleUpdates(getActivity(), true);
        SiteAvailabilityTestWorker.start(getContext());
        SiteAvailabilityTestWorker.schedule(getContext());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                ProviderInstaller.installIfNeeded(getActivity());
            } catch (GooglePlayServicesRepairableException e) {
                com.google.android.gms.common.GoogleApiAvailability.getInstance().showErrorNotification(getActivity(), e.getConnectionStatusCode());
            } catch (Exception e) {
                timber.log.Timber.e(e);
            }
        }
    }
}

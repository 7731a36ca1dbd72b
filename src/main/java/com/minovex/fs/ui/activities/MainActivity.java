/*
 * Base for the app's main screens on top of the nav-drawer activity, adding back-press handling,
 * startup dialogs and a banner ad. The homeScreen flag, read from saved state or an intent extra,
 * decides whether the back callback is active and whether startup dialogs run on a fresh start. On
 * the home screen a back press shows either a donate dialog or a toast. The toast path disables
 * the callback so the next press passes on. Startup dialogs show at most one per launch, in this
 * order: terms, changelog, clock warning, demo notice, subscribe prompts, Android 4 notice.
 */
package com.minovex.fs.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.afollestad.materialdialogs.MaterialDialog;
import com.minovex.fs.FSApp;
import com.minovex.fs.ads.InterstitialManager;
import com.minovex.fs.util.AppDiagnostics;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.CommonUtils;
import com.minovex.fs.util.UiUtils;
import com.peldavel.conf.AdConfig;
import com.peldavel.conf.AppConfig;
import com.google.android.material.snackbar.Snackbar;

import dkc.video.beta_vbox.R;
import dkc.video.hdbox.ui.dialogs.ChangeLogDialog;
import dkc.video.hdbox.ui.dialogs.TermsDialogUtils;
import dkc.video.info.SInfo;

import app.ui.FlagChecker;
import app.ui.MessageUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class MainActivity extends BaseNavDrawerActivity {

    /**
     * Created in onCreate. It attaches the banner there and releases it in onDestroy.
     */
    protected InterstitialManager adManager;
    private OnBackPressedCallback backPressCallback;
    /**
     * Read in onCreate and saved in onSaveInstanceState. Several lifecycle methods re-enable the
     * back callback from it.
     */
    private boolean homeScreen = false;
    /**
     * True only on a fresh start from an intent marked homeScreen, so that first onResume skips
     * the update check. onPause clears it, so later resumes do check.
     */
    private boolean skipResumeCheck = false;

    private View.OnClickListener onDateSettingsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openDateSettings();
        }
    };

    /**
     * The resolveActivity check keeps startActivity from failing on devices with no date settings
     * screen.
     */
    private void openDateSettings() {
        Intent i = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
        // Verify that the intent will resolve to an activity
        if (i.resolveActivity(getPackageManager()) != null) {
            startActivity(i);
        }
    }

    /**
     * Shown at most once, and only below API 21. The flag is stored before the dialog appears.
     * Returning true tells the startup chain that a dialog was shown.
     */
    private boolean showAndroid4Warning() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                || AdConfig.isFlagSet(this, "android4_dep_warn_shown")
        ) {
            return false;
        }
        AdConfig.setFlag(this, "android4_dep_warn_shown", true);
        MaterialDialog dlg = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
        dlg.title(null, AppDiagnostics.getAppLabel(this));
        dlg.message(R.string.android4_deprecation_ewarning, null, null);
        dlg.positiveButton(R.string.dialog_close, null, null);
        dlg.show();
        return true;
    }

    /**
     * Skipped if the user dismissed it before, if FlagChecker reports 32 or 16 as set, or if dtime
     * is zero or negative. Only the negative button hides it for good, while the positive button
     * opens the donate screen.
     */
    private boolean showDemoDialog() {
        if (AppConfig.getBoolean(getApplicationContext(), "hide_demo_notification", Boolean.FALSE)) return false;
        if (FlagChecker.isSet((byte) 32)
                || FlagChecker.isSet((byte) 16)
                || new SInfo().dtime(getApplicationContext()) <= 0) return false;
        MaterialDialog dlg = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
        dlg.title(R.string.app_show_demo_plus, null);
        dlg.message(R.string.app_show_demo_plus_runningout, null, null);
        dlg.positiveButton(R.string.app_show_demo_buy, null, new Function1<MaterialDialog, Unit>() {
            @Override
            public Unit invoke(MaterialDialog materialDialog) {
                FSApp.openDonate(MainActivity.this);
                return null;
            }
        });
        dlg.negativeButton(R.string.dialog_close, null, new Function1<MaterialDialog, Unit>() {
            @Override
            public Unit invoke(MaterialDialog materialDialog) {
                AppConfig.putBoolean(getApplicationContext(), "hide_demo_notification", Boolean.TRUE);
                return null;
            }
        });
        dlg.show();
        return true;
    }

    /**
     * Terms and changelog each end the method once shown. The remaining checks form an else-if
     * chain in which each show method returns true when it displayed something, so later dialogs
     * are skipped.
     */
    private void showStartupDialogs() {
        if (!AppConfig.getBoolean(this, "app_terms_alert_shown", Boolean.FALSE)) {
            showTerms();
            return;
        }
        if (AppSettings.isShowChangelog(getApplicationContext())) {
            AppSettings.setShowChangelog(getApplicationContext(), false);
            // The changelog gets !paid, where paid means FlagChecker reports 16 or 8 as set.
            boolean paid = FlagChecker.isSet((byte) 16)
                    || FlagChecker.isSet((byte) 8);
            ChangeLogDialog.showChangeLog(this, !paid);
            return;
        }
        // A device clock earlier than this fixed epoch-millisecond value triggers the warning that
        // points to the date settings.
        if (System.currentTimeMillis() < 1619280755403L) {
            showTimeWarning();
        } else if (showDemoDialog()) {
        } else if (AppSettings.getDaysSinceInstall(this) > 2
            && showSubscribeDialogs()
        ) {
        } else if (showAndroid4Warning()) {
        }
    }

    /**
     * The flag is stored right after showing, so the terms appear only once, even if the dialog is
     * dismissed.
     */
    private void showTerms() {
        TermsDialogUtils.show(this);
        AppConfig.putBoolean(this, "app_terms_alert_shown", Boolean.TRUE);
    }

    /**
     * The snackbar stays until dismissed, and its action opens the system date settings.
     */
    private void showTimeWarning() {
        Snackbar snackbar = Snackbar.make(
                findViewById(R.id.detailsContainer),
                R.string.check_settings_warning,
                Snackbar.LENGTH_INDEFINITE);
        snackbar
                .setAction(R.string.check_settings_datetime, onDateSettingsClick);
        snackbar.show();
    }

    /**
     * packages is a comma-separated list whose entries are trimmed. The first installed entry
     * triggers the dialog, and the "subs_app_" flag is then set so it never shows again. Returns
     * false for an empty URL or a flag that is already set. For example, "telegram" fires if
     * either of its two packages is installed.
     */
    private boolean showSubscribeDialog(final String appName, String packages, int message, final String url) {
        if (AdConfig.isFlagSet(this, "subs_app_" + appName)
                || TextUtils.isEmpty(url)
        ) {
            return false;
        }
        String[] packs = packages.split(",");
        for (String pack : packs) {
            if (CommonUtils.isPackageInstalled(pack.trim(), this)) {
                MaterialDialog dlg =
                        new MaterialDialog(MainActivity.this, MaterialDialog.getDEFAULT_BEHAVIOR());
                dlg.title(null, appName);
                dlg.message(message, null, null);
                dlg.positiveButton(R.string.dialog_details, null,
                        new Function1<MaterialDialog, Unit>() {
                            @Override
                            public Unit invoke(MaterialDialog dialog) {
                                UiUtils.openUrlWithTitle(MainActivity.this, url, appName);
                                return null;
                            }
                        });
                dlg.negativeButton(R.string.dialog_later, null, null);
                dlg.show();
                AdConfig.setFlag(this, "subs_app_" + appName, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Tries Telegram, Twitter and Facebook in that order and stops at the first dialog shown, so
     * at most one appears.
     */
    private boolean showSubscribeDialogs() {
        if (showSubscribeDialog("telegram",
                "org.telegram.messenger,org.thunderdog.challegram",
                R.string.telegram_subscribe_msg, AppConfig.getString(this, "app_url_telegram", ""))
        ) return true;
        if (showSubscribeDialog("twitter",
                "com.twitter.android,com.twitter.android.lite,twitter.android.finch,com.levelup.touiteur",
                R.string.twitter_subscribe_msg, AppConfig.getString(this, "app_url_twitter", ""))
        ) return true;
        if (showSubscribeDialog("facebook",
                "com.facebook.katana,com.facebook.lite",
                R.string.telegram_subscribe_msg, AppConfig.getString(this, "app_url_facebook", ""))
        ) return true;
        return false;
    }

    /**
     * In the toast path the callback is disabled, so the following back press is not intercepted.
     * The donate path leaves it enabled.
     */
    private void handleBackPress() {
        if (AppSettings.shouldShowDonateDialog(this)) {
            MaterialDialog dlg = createDonateDialog(this);
            dlg.show();
        } else {
            MessageUtilsKt.showToastMessage(this, R.string.press_back, null, true);
            if (backPressCallback != null) {
                backPressCallback.setEnabled(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transition is set before super.onCreate so it applies to this activity's entrance.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        // homeScreen has not been read yet here, so the callback starts disabled. It is enabled
        // from homeScreen once that has been read below.
        backPressCallback = new OnBackPressedCallback(homeScreen) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        };
        // Registered with this activity as lifecycle owner, so the dispatcher drops it when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backPressCallback);

        super.onCreate(savedInstanceState);

        // Shown once per install unless the subclass says the categories are always visible.
        if (!skipCategoryShowcase()
            && !AppSettings.isCategoryShowcaseShown(getApplicationContext())
        ) {
            showCategoryShowcase();
            AppSettings.setCategoryShowcaseShown(getApplicationContext(), true);
        }

        // Saved state takes priority over the intent. After recreation the resume check always
        // runs.
        if (savedInstanceState != null) {
            homeScreen = savedInstanceState.getBoolean("homeScreen", false);
            skipResumeCheck = false;
        } else if (getIntent() != null) {
            homeScreen = getIntent().getBooleanExtra("homeScreen", false);
            skipResumeCheck = homeScreen;
        }
        backPressCallback.setEnabled(homeScreen);

        adManager = new InterstitialManager();
        // Startup dialogs run only on a fresh start of a home screen, not after rotation or other
        // recreation.
        if ((savedInstanceState == null) && homeScreen) {
            showStartupDialogs();
        }
        if (adManager != null) {
            adManager.attachBanner(this, findViewById(R.id.adview));
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is released after super.onDestroy.
        super.onDestroy();
        if (adManager != null) {
            adManager.releaseBanner();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Re-arms the back callback after a toast disabled it, so menu use resets the "press back
        // again" state.
        if (backPressCallback != null) {
            backPressCallback.setEnabled(homeScreen);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Clearing the flag here makes every resume after a pause run the update check.
        skipResumeCheck = false;
        if (backPressCallback != null) {
            backPressCallback.setEnabled(homeScreen);
        }
        if (adManager != null) {
            adManager.onHostDestroyed(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped only on the first resume of a fresh home-screen start.
        if (!skipResumeCheck) {
            AppDiagnostics.checkUpdatesIfDue(this);
        }
        if (adManager != null) {
            adManager.onHostResumed(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate so the back handling and dialog logic survive recreation.
        outState.putBoolean("homeScreen", homeScreen);
        super.onSaveInstanceState(outState);
    }

    /**
     * The negative button shows the same press-back toast but leaves the callback enabled, so the
     * next back press runs handleBackPress again.
     */
    protected MaterialDialog createDonateDialog(Context context) {
        MaterialDialog dlg = new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR());
        dlg.title(R.string.donate, null);
        dlg.message(R.string.donate_now_desc, null, null);
        dlg.positiveButton(R.string.donate_now, null, new Function1<MaterialDialog, Unit>() {
            @Override
            public Unit invoke(MaterialDialog materialDialog) {
                FSApp.openDonate(MainActivity.this);
                return null;
            }
        });
        dlg.negativeButton(R.string.dialog_later, null, new Function1<MaterialDialog, Unit>() {
            @Override
            public Unit invoke(MaterialDialog materialDialog) {
                MessageUtilsKt.showToastMessage(MainActivity.this, R.string.press_back, null, true);
                return null;
            }
        });
        return dlg;
    }

    /**
     * The categories are always on screen in the fixed layout, so the showcase is not needed there.
     */
    protected boolean skipCategoryShowcase() {
        return isFixedLayout();
    }

    /**
     * Opening the drawer is the showcase. It runs once from onCreate when the showcase has not
     * been shown before.
     */
    protected void showCategoryShowcase() {
        openDrawer();
    }
}

/*
 * Routes an app launch. A browse or film deep link opens that target directly and clears the
 * matching TV channel's programs; any other start runs initialization and then opens the home
 * screen. On the normal path, onCreate reads the license status into timeout, and loadInitialData
 * records the start time and runs AppInitializer on an IO thread. Completion or error, delivered
 * on the main thread, calls checkPermissionsThenStart, which clears the external cache and, once,
 * may ask for storage permission before startApp opens home and finishes. The subscription ends at
 * DESTROY or when onDestroy clears disposables.
 */
package com.minovex.fs.ui.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.minovex.fs.FSApp;
import com.minovex.fs.film.AppInitializer;
import com.minovex.fs.tv.recommendations.TvChannelManager;
import com.minovex.fs.util.AppDiagnostics;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.AnalyticsLogger;
import com.minovex.fs.util.CategoryUtils;
import com.minovex.fs.util.CommonUtils;
import com.minovex.fs.util.DeepLinks;
import com.minovex.fs.util.VCastHelper;
import com.peldavel.conf.AdConfig;
import com.trello.rxlifecycle3.android.ActivityEvent;

import dkc.video.beta_vbox.R;

import app.ui.FlagChecker;
import security.license.LicenseChecker;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;

public class SplashActivity extends BaseActivity {
    /**
     * Replaced in onCreate by the license status before any use; checkPermissionsThenStart goes on
     * only when the value is 0 or less.
     */
    private int timeout = 562;
    /**
     * Holds the initialization subscription so onDestroy can dispose of it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private void requestStoragePermission() {
        // The flag is saved before the request, and checkPermissionsThenStart reads it, so the
        // prompt appears at most once even if the user denies it.
        AdConfig.putBoolean(this, "WRITE_EXTERNAL_STORAGE_PERM_CHECKED", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(SplashActivity.this, R.string.perm_request_write_storage_cache, Toast.LENGTH_LONG).show();
                }
                // This request code must match the case in onRequestPermissionsResult, which
                // starts the app whatever the user chose.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 13887);
            } else {
                startApp();
            }
        } else {
            startApp();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void applyTheme() {

    }

    private void startApp() {
        FlagChecker.update(getApplicationContext());
        AnalyticsLogger.setUserProperties(this);
        AppDiagnostics.checkUpdatesIfDue(getApplicationContext());
        // The RELOAD_APP extra counts as false when the intent is missing or lacks it.
        FSApp.openHome(this, CategoryUtils.getDefaultCategoryId(this), getIntent() != null
                && getIntent().getBooleanExtra("RELOAD_APP", false), true);
        // finish removes the splash screen so that back does not return to it.
        finish();
    }

    private void clearCache() {
        // Clear old cache
        VCastHelper.setEnabled(getApplicationContext(), false);
        try {
            File cacheDir = getExternalFilesDir(null);
            if(cacheDir != null && cacheDir.exists())
                CommonUtils.deleteDir(cacheDir);
        } catch (Exception e) {
            timber.log.Timber.e(e, "delete");
        }
    }

    private void openCategory(int categoryId) {
        // A negative category id opens nothing, but onCreate still finishes.
        if (categoryId >= 0) {
            FSApp.openHomeCategory(this, categoryId);
        }
    }

    private void checkPermissionsThenStart() {
        // Resolves a resource id offset by the license status
        getResources().getString(timeout + 2131820612);
        if (timeout > 0) {
            return;
        }
        clearCache();
        // Permission is asked for only once and only when the storage mode is 1 or higher;
        // otherwise the app starts at once.
        if (!AdConfig.getBoolean(this, "WRITE_EXTERNAL_STORAGE_PERM_CHECKED")
                && AppSettings.getStorageMode(this) >= 1) {
            requestStoragePermission();
        } else {
            startApp();
        }
    }

    private void loadInitialData() {
        LicenseChecker lc = new LicenseChecker();
        if (!lc.isValid(this)) {
            int i = 1 / 0;
        }
        // Save start time
        AdConfig.remove(getApplicationContext(), "last_started");
        // The value stored is the wall-clock time of this launch in milliseconds.
        AdConfig.putLong(getApplicationContext(), "last_started", System.currentTimeMillis());
        // bindUntilEvent ends the stream at DESTROY, and the same disposable is also kept in
        // disposables.
        disposables.add(
                AppInitializer.initAll(getApplicationContext())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(success -> {
                            // A false result does nothing here; the flow moves on only on
                            // completion or error.
                            if (!success) {
                            }
                        }, e -> {
                            // An initialization error is logged, and startup carries on as if
                            // initialization had completed.
                            timber.log.Timber.e(e);
                            checkPermissionsThenStart();
                        }, this::checkPermissionsThenStart));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before deep links are handled, so it is set on every launch path.
        timeout = new LicenseChecker().getStatus(getApplicationContext());
        if (getIntent() != null) {
            DeepLinks.LinkBuilder linkBuilder = DeepLinks.parseLink(getIntent().getData());
            if (linkBuilder != null) {
                // A browse link opens its category, clears its channel's programs and finishes
                // without running initialization.
                if (linkBuilder instanceof DeepLinks.BrowseLink) {
                    DeepLinks.BrowseLink l = (DeepLinks.BrowseLink) linkBuilder;
                    openCategory(l.getCategory());
                    TvChannelManager.clearChannelPrograms(this, l.getChannel());
                    finish();
                    return;
                } else if (linkBuilder instanceof DeepLinks.FilmLink) {
                    DeepLinks.FilmLink l = (DeepLinks.FilmLink) linkBuilder;
                    int channel = l.getChannel();
                    String fromActivity = null;
                    // Channel 0 passes "LSRC_HST" as the source activity; any other channel passes
                    // null.
                    if (channel == 0)
                        fromActivity = "LSRC_HST";
                    FSApp.openFilmActivity(
                        this,
                        null,
                        l.getUrl(),
                        null,
                        fromActivity
                    );
                    TvChannelManager.clearChannelPrograms(this, channel);
                    finish();
                    return;
                }
            }
        }
        // Reached when there is no intent, no recognised link, or a link of another type.
        loadInitialData();
    }

    @Override
    protected void onDestroy() {
        // clear disposes of the subscription so its callbacks cannot run on a destroyed activity.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Any result, granted or not, starts the app.
            case 13887: {
                startApp();
            }
        }
    }
}

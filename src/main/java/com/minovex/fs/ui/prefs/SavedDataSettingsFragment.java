/*
 * Data-maintenance settings screen where several boolean preferences act as one-shot command
 * buttons. When one of these keys is stored as true, the change handler writes it back to false
 * and runs the matching action: clearing search history, history, favorites, images or the whole
 * cache, resetting settings, or backing up or restoring. Backup and restore first need
 * WRITE_EXTERNAL_STORAGE on Android 6.0 and later. Request codes 13887 and 13886 connect each
 * request to its continuation in onRequestPermissionsResult. Resetting settings and clearing all
 * request an app restart on back.
 */
package com.minovex.fs.ui.prefs;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import com.minovex.fs.AppBase;

import dkc.video.beta_vbox.R;
import dkc.video.hdbox.bg.workers.ClearCacheWorker;
import dkc.video.hdbox.bg.workers.CreateBackupWorker;
import dkc.video.hdbox.bg.workers.RestoreBackupWorker;

import app.ui.MessageUtilsKt;

public class SavedDataSettingsFragment extends BaseSettingsFragment {

    /**
     * Below Android 6.0 the permission is granted at install time, so the backup starts directly.
     * Otherwise a missing permission defers the backup to the 13887 result.
     */
    private void startBackupWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    Toast.makeText(getActivity(), R.string.perm_request_write_storage_backup, Toast.LENGTH_LONG)
                            .show();
                }

                // Request the permission. The result will be received in onRequestPermissionsResult()
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        13887);
                return;
            }
        }

        // Permission has already been granted
        startBackup();
    }

    private void startBackup() {
        CreateBackupWorker.start(getContext(), true);
    }

    private void clearCache() {
        ClearCacheWorker.clearCache(getContext());
    }

    /**
     * The app name from AppBase is formatted into both summary strings.
     */
    private void updateBackupSummaries() {
        Preference backupPref = findPreference("pref_db_backup");
        if (backupPref != null) {
            backupPref.setSummary(getString(R.string.pref_db_backup_det, AppBase.getAppName()));
        }

        Preference restorePref = findPreference("pref_db_restore");
        if (restorePref != null) {
            restorePref.setSummary(getString(R.string.pref_db_restore_det, AppBase.getAppName()));
        }
    }

    /**
     * Same flow as the backup: without the permission, the restore waits for the 13886 result.
     */
    private void requestRestorePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    Toast.makeText(getActivity(), R.string.perm_request_write_storage_backup, Toast.LENGTH_LONG)
                            .show();
                }

                // Request the permission. The result will be received in onRequestPermissionsResult()
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        13886);
                return;
            }
        }

        // Permission has already been granted
        startRestore();
    }

    private void startRestore() {
        // The user sees the started toast before the restore worker is scheduled.
        MessageUtilsKt.showToastRes(getActivity(),  R.string.db_restore_started);
        RestoreBackupWorker.start(getContext());

    }

    @Override
    protected void setupPreferences() {
        updateBackupSummaries();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                              String permissions[], int[] grantResults) {
        // The cases must use the same codes passed to requestPermissions. Any other code is
        // ignored.
        switch (requestCode) {
            // backup request
            case 13887: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startBackup();
                } else {
                    MessageUtilsKt.showToastText(getActivity(), null, "Permission WRITE_EXTERNAL_STORAGE denied");
                }
                break;
            }

            // restore request
            case 13886: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRestore();
                } else {
                    MessageUtilsKt.showToastText(getActivity(), null, "Permission WRITE_EXTERNAL_STORAGE denied");
                }
                break;
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Empty or null keys skip every action, but the base handler is still called.
        if (!TextUtils.isEmpty(key)) {
            // Writing false back fires this listener again for the same key. The getBoolean check
            // then sees false and does nothing, which ends the cycle and lets the command run
            // again later.
            if (key.equals("pref_clear_search_history")) {
                if (sharedPreferences.getBoolean(key, false)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(key, false);
                    ClearCacheWorker.clearSearchHistory(getContext());
                    editor.apply();
                }
            }
            // This starts a new if chain rather than continuing with else-if. The keys differ, so
            // at most one branch still matches.
            if (key.equals("pref_clear_history")) {
                if (sharedPreferences.getBoolean(key, false)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(key, false);
                    ClearCacheWorker.clearHistory(getContext());
                    editor.apply();
                }
            } else if (key.equals("pref_clear_favorites")) {
                if (sharedPreferences.getBoolean(key, false)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(key, false);
                    ClearCacheWorker.clearFavorites(getContext());
                    editor.apply();
                }
            } else if (key.equals("pref_reset_settings")) {
                if (sharedPreferences.getBoolean(key, false)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(key, false);
                    ClearCacheWorker.resetSettings(getContext());
                    editor.apply();
                    // Resetting settings needs a full restart on back so the app picks up the
                    // reset values.
                    markReloadNeeded();
                }
            } else if (key.equals("pref_clear_images")) {
                if (sharedPreferences.getBoolean(key, false)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(key, false);
                    ClearCacheWorker.clearImages(getContext());
                    editor.apply();
                }
            } else if (key.equals("pref_clear_all")) {
                if (sharedPreferences.getBoolean(key, false)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(key, false);
                    editor.apply();
                    // The flag reset is applied and the restart is requested before the cache is
                    // cleared.
                    markReloadNeeded();

                    clearCache();
                }
            } else if (key.equals("pref_db_backup")) {
                if (sharedPreferences.getBoolean(key, false)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(key, false);
                    editor.apply();

                    // The backup may not start here; if permission is missing, it starts from
                    // onRequestPermissionsResult.
                    startBackupWithPermission();
                }
            } else if (key.equals("pref_db_restore")) {
                if (sharedPreferences.getBoolean(key, false)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(key, false);
                    editor.apply();

                    requestRestorePermission();
                }
            }
        }

        super.onSharedPreferenceChanged(sharedPreferences, key);
    }


    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // A ConfirmDialogPreference shows its own confirmation when showConfirmDialog returns
        // true. Any other preference, or a false result, falls back to the standard dialog.
        if (!(preference instanceof ConfirmDialogPreference)
                || !ConfirmDialogPreference.showConfirmDialog(this, preference))
            super.onDisplayPreferenceDialog(preference);
    }

    @Override
    protected int getPreferenceXmlResId() {
        return R.xml.saveddata_settings;
    }
}

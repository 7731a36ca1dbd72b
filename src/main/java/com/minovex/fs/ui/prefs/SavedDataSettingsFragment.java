package com.minovex.fs.ui.prefs;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.b;
import androidx.preference.Preference;

import com.minovex.fs.AppBase;

import dkc.video.beta_vbox.R;
import dkc.video.hdbox.bg.workers.ClearCacheWorker;
import dkc.video.hdbox.bg.workers.CreateBackupWorker;
import dkc.video.hdbox.bg.workers.RestoreBackupWorker;

import app.ui.MessageUtilsKt;

public class SavedDataSettingsFragment extends BaseSettingsFragment {

    /**
     * Below API 23 (M) the storage permission is granted at install, so backup starts at once.
     */
    private void startBackupWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (b.a(F(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (n2(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    Toast.makeText(F(), R.string.perm_request_write_storage_backup, Toast.LENGTH_LONG)
                            .show();
                }

                // Request the permission. The result will be received in j1()
                P1(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        13887);
                return;
            }
        }

        // Permission has already been granted
        startBackup();
    }

    private void startBackup() {
        CreateBackupWorker.start(M(), true);
    }

    private void clearCache() {
        ClearCacheWorker.clearCache(M());
    }

    private void updateBackupSummaries() {
        Preference restorePref = b("pref_db_backup");
        if (restorePref != null) {
            // Both summaries use the app name so their text matches the installed app.
            restorePref.z0(o0(R.string.pref_db_backup_det, AppBase.getAppName()));
        }

        Preference backupPref = b("pref_db_restore");
        if (backupPref != null) {
            backupPref.z0(o0(R.string.pref_db_restore_det, AppBase.getAppName()));
        }
    }

    private void requestRestorePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (b.a(F(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (n2(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    Toast.makeText(F(), R.string.perm_request_write_storage_backup, Toast.LENGTH_LONG)
                            .show();
                }

                // Request the permission. The result will be received in j1()
                P1(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        13886);
                return;
            }
        }

        // Permission has already been granted
        startRestore();
    }

    private void startRestore() {
        MessageUtilsKt.showToastRes(F(),  R.string.db_restore_started);
        RestoreBackupWorker.start(M());

    }

    @Override
    protected void setupPreferences() {
        updateBackupSummaries();
    }

    @Override
    public void j1(int requestCode,
                              String permissions[], int[] grantResults) {
        // Codes not listed here are ignored.
        switch (requestCode) {
            // backup request
            case 13887: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startBackup();
                } else {
                    MessageUtilsKt.showToastText(F(), null, "Permission WRITE_EXTERNAL_STORAGE denied");
                }
                break;
            }

            // restore request
            case 13886: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRestore();
                } else {
                    MessageUtilsKt.showToastText(F(), null, "Permission WRITE_EXTERNAL_STORAGE denied");
                }
                break;
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // These keys are checkboxes used as buttons. The handler writes false back, so the action
        // can run again next time. Writing false fires this callback again, and the getBoolean
        // guard makes that second call do nothing.
        if (!TextUtils.isEmpty(key)) {
            if (key.equals("pref_clear_search_history")) {
                if (sharedPreferences.getBoolean(key, false)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(key, false);
                    ClearCacheWorker.clearSearchHistory(M());
                    editor.apply();
                }
            }
            // This is a separate if, not part of the else-if chain that follows the search-history
            // check.
            if (key.equals("pref_clear_history")) {
                if (sharedPreferences.getBoolean(key, false)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(key, false);
                    ClearCacheWorker.clearHistory(M());
                    editor.apply();
                }
            } else if (key.equals("pref_clear_favorites")) {
                if (sharedPreferences.getBoolean(key, false)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(key, false);
                    ClearCacheWorker.clearFavorites(M());
                    editor.apply();
                }
            } else if (key.equals("pref_reset_settings")) {
                // Settings are reset before the flag reset is applied, and the app reloads when
                // leaving.
                if (sharedPreferences.getBoolean(key, false)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(key, false);
                    ClearCacheWorker.resetSettings(M());
                    editor.apply();
                    markReloadNeeded();
                }
            } else if (key.equals("pref_clear_images")) {
                if (sharedPreferences.getBoolean(key, false)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(key, false);
                    ClearCacheWorker.clearImages(M());
                    editor.apply();
                }
            } else if (key.equals("pref_clear_all")) {
                if (sharedPreferences.getBoolean(key, false)) {
                    // The flag is cleared and the reload requested before the cache clearing
                    // starts.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(key, false);
                    editor.apply();
                    markReloadNeeded();

                    clearCache();
                }
            } else if (key.equals("pref_db_backup")) {
                // The flag is cleared before asking for permission, so a denied request still
                // leaves it false.
                if (sharedPreferences.getBoolean(key, false)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(key, false);
                    editor.apply();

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
    public void p(Preference preference) {
        if (!(preference instanceof ConfirmDialogPreference)
                || !ConfirmDialogPreference.showConfirmDialog(this, preference))
            super.p(preference);
    }

    @Override
    protected int getPreferenceXmlResId() {
        return R.xml.saveddata_settings;
    }
}

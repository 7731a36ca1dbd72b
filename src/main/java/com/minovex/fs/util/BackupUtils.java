/*
 * Copies the app's database and settings to a folder on external storage and restores them from
 * there. Backup writes two files, db_backup.fsdb and backup.fsbkp, into the app folder. Restore
 * walks a fixed list of folder names and stops at the first folder where both the settings import
 * and the database restore report success. IOExceptions are logged and turn into a false result
 * rather than propagating.
 */
package com.minovex.fs.util;

import android.content.Context;
import android.os.Environment;

import com.minovex.fs.AppBase;
import com.minovex.fs.database.DbHelper;
import com.peldavel.conf.AppConfig;

import dkc.video.info.SInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import timber.log.Timber;

/**
 * Database + settings backup and restore between internal and external storage.
 */
public class BackupUtils {
    /**
     * The result of mkdirs is not checked, so a failed folder creation shows up later as an
     * IOException or a false result from backupDb.
     */
    public static boolean backupDatabase(Context context) {
        File sdcard = Environment.getExternalStorageDirectory();
        File dir = new File(sdcard, AppBase.getAppFolderName());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File outputFile = new File(dir, "db_backup.fsdb");
        File settBackupFile = new File(dir, "backup.fsbkp");
        boolean dbExported = false;
        try {
            dbExported = new DbHelper(context).backupDb(context, outputFile.getPath());
            // Settings are exported only if backupDb did not throw. The method returns only the
            // database result, so a failed settings export still returns true when the database
            // copy succeeded.
            AppConfig.exportSettings(context, settBackupFile, "dkc.video.beta_vbox", 377);
        } catch (IOException ex) {
            Timber.e(ex);
        }
        return dbExported;
    }

    public static boolean restoreBackup(Context context) {
        // Folders are tried in list order, starting with the current app folder. If the app folder
        // name equals one of the fixed names, that folder is tried twice.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(AppBase.getAppFolderName());
        paths.add("HDVideoBox");
        paths.add("FSVideoBox");
        paths.add("HDVideoBox_BETA");
        for (String path : paths) {
            if (restoreFromExternalFolder(context, path))
                return true;
        }
        return false;
    }

    /**
     * Settings are imported before the database. The method returns true only when both steps
     * succeed, so a folder that has only one of the two files yields false. In that case,
     * restoreBackup moves on to the next folder even though part of the data has already been
     * applied.
     */
    private static boolean restoreFromDirectory(Context context, File dir) {
        if (!dir.exists()) {
            return false;
        }
        boolean dbImported = false;
        File inputFile = new File(dir, "db_backup.fsdb");
        File settBackupFile = new File(dir, "backup.fsbkp");
        boolean sharedPrefsExported = false;
        try {
            if (settBackupFile.exists()) {
                sharedPrefsExported = AppConfig.importSettings(context, settBackupFile, new androidx.arch.core.util.Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String key) {
                        // Each settings key is kept only if SInfo.isSettKeyValid accepts it;
                        // rejected keys are skipped during import.
                        return new SInfo().isSettKeyValid(key);
                    }
                });
            }
            if (inputFile.exists()) {
                dbImported = new DbHelper(context).restoreDb(context, inputFile.getPath());
            }
        } catch (IOException ex) {
            Timber.e(ex, "restore");
        }
        return dbImported && sharedPrefsExported;
    }

    private static boolean restoreFromExternalFolder(Context context, String path) {
        return restoreFromDirectory(context, new File(Environment.getExternalStorageDirectory(), path));
    }
}

package com.minovex.fs.util;

import android.app.backup.BackupManager;
import android.content.Context;

/**
 * Hooks run when the watch history changes: the system backup is told the app's data changed.
 */
public class HistoryUtils {

    public static void onHistoryChanged(Context context) {
        new BackupManager(context).dataChanged();
    }
}

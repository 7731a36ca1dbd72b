package dkc.video.hdbox.bg.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.minovex.fs.util.BackupUtils;

/**
 * Restores the database and settings from the backup on external storage.
 */
public class RestoreBackupWorker extends BackupWorker {

    public RestoreBackupWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    boolean run(Context context) {
        return BackupUtils.restoreBackup(context);
    }

    public static void start(Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RestoreBackupWorker.class).build();
        WorkManager.getInstance(context).enqueueUniqueWork("RestoreBackupWorker", ExistingWorkPolicy.KEEP, request);
    }
}

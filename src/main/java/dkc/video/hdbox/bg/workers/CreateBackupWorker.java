package dkc.video.hdbox.bg.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.minovex.fs.util.BackupUtils;

/**
 * Writes the database and settings backup to external storage.
 */
public class CreateBackupWorker extends BackupWorker {

    public CreateBackupWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    boolean run(Context context) {
        return BackupUtils.backupDatabase(context);
    }

    /**
     * notifyResult: tell the user whether the backup was written.
     */
    public static void start(Context context, boolean notifyResult) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CreateBackupWorker.class)
                .setInputData(new Data.Builder().putBoolean(KEY_NOTIFY, notifyResult).build())
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork("CreateBackupWorker", ExistingWorkPolicy.KEEP, request);
    }
}

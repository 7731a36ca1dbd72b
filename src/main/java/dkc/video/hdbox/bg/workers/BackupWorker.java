package dkc.video.hdbox.bg.workers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import dkc.video.beta_vbox.R;

/**
 * Shared part of the backup and restore workers: runs the step and, when asked, tells the user
 * how it went.
 */
abstract class BackupWorker extends Worker {
    static final String KEY_NOTIFY = "notify";

    BackupWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    abstract boolean run(Context context);

    @NonNull
    @Override
    public Result doWork() {
        final Context context = getApplicationContext();
        boolean ok;
        try {
            ok = run(context);
        } catch (Exception e) {
            timber.log.Timber.e(e);
            ok = false;
        }
        if (getInputData().getBoolean(KEY_NOTIFY, true)) {
            final int msg = ok ? R.string.backup_task_done : R.string.backup_task_failed;
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_LONG).show());
        }
        return ok ? Result.success() : Result.failure();
    }
}

package dkc.video.hdbox.bg.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.RxWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.minovex.fs.database.FilmFixesImporter;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;

/**
 * Refreshes the per-film server fixes kept in AppInfoDatabase once a day.
 */
public class AppInfoSyncWorker extends RxWorker {

    public AppInfoSyncWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Single<ListenableWorker.Result> createWork() {
        return FilmFixesImporter.updateFilmFixes(getApplicationContext())
                .map(saved -> ListenableWorker.Result.success())
                .onErrorReturnItem(ListenableWorker.Result.retry());
    }

    public static void schedule(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(AppInfoSyncWorker.class, 1, TimeUnit.DAYS)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("AppInfoSyncWorker", ExistingPeriodicWorkPolicy.KEEP, request);
    }
}

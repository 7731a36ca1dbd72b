/*
 * A background worker that pings the service for source id 21 and, when the ping reports true,
 * enqueues a fresh run of itself, so the runs form a self-renewing chain. scheduleNextPing writes
 * the source id and the chain's start time into the request's input data, and createWork reads
 * both back, so every run in the chain carries the first run's start time. The chain ends when a
 * ping fails, when no input data or another source id arrives, when the lifetime limit passes, or
 * when cancelPings removes all work tagged "ping".
 */
package dkc.video.hdbox.bg.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.peldavel.conf.AppConfig;

import dkc.video.services.zombie.ZombieService;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class PlayerPing extends RxWorker {
    /**
     * @param appContext   The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public PlayerPing(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        // Input data is the only channel between runs; nothing else about the chain is stored by
        // this class.
        final Data data = getInputData();
        if (data != null) {
            final int sourceId = data.getInt(WORKER_DATA_KEY_SOURCE, 0);
            final long startedAt = data.getLong(WORKER_DATA_KEY_INITIALIZED, 1L);
            // Only source 21 is pinged; any other id, including the default 0 when the key is
            // missing, falls through to failure.
            if (sourceId == 21) {
                return ZombieService.ping(getApplicationContext())
                        .map(new Function<Boolean, ListenableWorker.Result>() {
                            @Override
                            public ListenableWorker.Result apply(Boolean result) throws Exception {
                                // A false result returns failure without scheduling, which stops
                                // the chain; only a true result queues the next run.
                                if (result)
                                    scheduleNextPing(PlayerPing.this.getApplicationContext(), sourceId, startedAt);
                                return result ? ListenableWorker.Result.success() : ListenableWorker.Result.failure();
                            }
                        });
            }
        }
        // Reached when input data is null or the source is not 21; no further ping is scheduled.
        return Single.just(ListenableWorker.Result.failure());
    }

    /**
     * Both keys are written in scheduleNextPing and read back in createWork, so they must stay identical.
     */
    private static final String WORKER_DATA_KEY_SOURCE = "ext_task_source_key";
    private static final String WORKER_DATA_KEY_INITIALIZED = "WORKER_INITIALIZED";

    /**
     * An initTime of zero or less starts a new chain stamped with the current time; a positive one
     * is passed on unchanged, so the lifetime check always measures from the chain's first
     * scheduling.
     */
    public static void scheduleNextPing(Context context, int sourceId, long initTime) {
        // stop rescheduling once the chain has run for 4 hours
        if (initTime > 0 && System.currentTimeMillis() - initTime >= 14400000L) {
            timber.log.Timber.d("Ping worker exceed max lifetime");
            return;
        }

        // Sources other than 21 start from 0; the floor below turns that into 120.
        int minTime = sourceId == 21 ? AppConfig.getInt(context, "zmbpngt", 120) : 0;
        // Any delay of 15 seconds or less becomes 120: a configured 30 gives 30 seconds, a
        // configured 10 gives 120.
        minTime = minTime > 15 ? minTime : 120;

        Data data = new Data.Builder()
                .putInt(WORKER_DATA_KEY_SOURCE, sourceId)
                .putLong(WORKER_DATA_KEY_INITIALIZED, initTime > 0 ? initTime : System.currentTimeMillis())
                .build();

        // The "ping" tag is what cancelPings matches, so every request built here can be cancelled
        // together.
        final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PlayerPing.class)
                .setInputData(data)
                .addTag("ping")
                .setInitialDelay(minTime, TimeUnit.SECONDS)
                .build();
        WorkManager.getInstance(context).enqueue(request);
        timber.log.Timber.d("Scheduled next ping task");
    }

    /**
     * Removes queued and running work with the tag, which also ends any chain that would otherwise
     * reschedule.
     */
    public static void cancelPings(Context context) {
        WorkManager.getInstance(context).cancelAllWorkByTag("ping");
        timber.log.Timber.d("canceling ping tasks");
    }
}

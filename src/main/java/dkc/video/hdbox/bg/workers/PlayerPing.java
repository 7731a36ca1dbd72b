package dkc.video.hdbox.bg.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;
import androidx.work.d;
import androidx.work.k_2;
import androidx.work.q;

import com.peldavel.conf.AppConfig;

import dkc.video.services.zombie.ZombieService;

import io.reactivex.r;
import io.reactivex.y.g_2;

import java.util.concurrent.TimeUnit;

/**
 * Worker that pings only for source 21 and schedules the next run only after a true result, so a
 * false result ends the chain.
 */
public class PlayerPing extends RxWorker {
    /**
     * @param appContext   The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public PlayerPing(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public r<ListenableWorker.a> p() {
        final d data = f();
        if (data != null) {
            final int sourceId = data.i(WORKER_DATA_KEY_SOURCE, 0);
            // If the key is missing the default is 1, which is positive and far in the past.
            // scheduleNextPing would then treat the chain as older than four hours and stop.
            final long startedAt = data.k(WORKER_DATA_KEY_INITIALIZED, 1L);
            if (sourceId == 21) {
                return ZombieService.ping2(a())
                        .r(new g_2<Boolean, ListenableWorker.a>() {
                            @Override
                            public ListenableWorker.a apply(Boolean result) throws Exception {
                                if (result)
                                    scheduleNextPing(PlayerPing.this.a(), sourceId, startedAt);
                                return result ? ListenableWorker.a.c() : ListenableWorker.a.a();
                            }
                        });
            }
        }
        // Reached when input data is missing or the source is not 21; in both cases nothing is
        // scheduled.
        return r.q(ListenableWorker.a.a());
    }

    /**
     * Both keys are written in scheduleNextPing and read back in p, so they must stay identical.
     */
    private static final String WORKER_DATA_KEY_SOURCE = "ext_task_source_key";
    private static final String WORKER_DATA_KEY_INITIALIZED = "WORKER_INITIALIZED";

    public static void scheduleNextPing(Context context, int sourceId, long initTime) {
        // stop rescheduling once the chain has run for 4 hours
        if (initTime > 0 && System.currentTimeMillis() - initTime >= 14400000L) {
            n.a.a.a("Ping worker exceed max lifetime");
            return;
        }

        // Configured delays of 15 seconds or less fall back to 120. For example 10 becomes 120 and
        // 30 stays 30. Sources other than 21 always get 120.
        int minTime = sourceId == 21 ? AppConfig.getInt(context, "zmbpngt", 120) : 0;
        minTime = minTime > 15 ? minTime : 120;

        d data = new d.a()
                .f(WORKER_DATA_KEY_SOURCE, sourceId)
                .g(WORKER_DATA_KEY_INITIALIZED, initTime > 0 ? initTime : System.currentTimeMillis())
                .a();

        final k_2 request = new k_2.a(PlayerPing.class)
                .g(data)
                .a("ping")
                .f(minTime, TimeUnit.SECONDS)
                .b();
        q.i(context).d(request);
        n.a.a.a("Scheduled next ping task");
    }

    public static void cancelPings(Context context) {
        // Must match the tag "ping" given when the request is built above.
        q.i(context).b("ping");
        n.a.a.a("canceling ping tasks");
    }
}

package dkc.video.hdbox.bg.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.RxWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.peldavel.conf.AdConfig;
import com.peldavel.conf.AppConfig;

import java.util.concurrent.TimeUnit;

import app.hosts.FilmixHostChecker;
import app.hosts.HdrezkaHostChecker;
import app.hosts.HostResult;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.hdrezka.HdrezkaApi;
import io.reactivex.Single;

/**
 * Probes the Filmix and HDrezka mirrors and stores the first one that answers (FILMIX_WS,
 * HDREZKA_WS), whether it needs the proxy (FX_AZPXY_USE, HZ_AZPXY_USE) and whether the default
 * host is blocked (AdConfig "bl_fx", "bl_rz").
 */
public class SiteAvailabilityTestWorker extends RxWorker {
    private static final String WORK_NAME = "SiteAvailabilityTestWorker";

    public SiteAvailabilityTestWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Single<ListenableWorker.Result> createWork() {
        final Context context = getApplicationContext();
        final FilmixHostChecker filmix = new FilmixHostChecker(context);
        final HdrezkaHostChecker hdrezka = new HdrezkaHostChecker(context);
        return filmix.findAvailableHost()
                .doOnSuccess(result -> store(context, result, filmix.getBaseUrl().host(), "FILMIX_WS", "FX_AZPXY_USE", "fx"))
                .flatMap(r -> hdrezka.findAvailableHost())
                .doOnSuccess(result -> store(context, result, hdrezka.getBaseUrl().host(), "HDREZKA_WS", "HZ_AZPXY_USE", "rz"))
                .map(r -> {
                    FilmixUtils.init(context);
                    HdrezkaApi.init(context);
                    return ListenableWorker.Result.success();
                })
                .onErrorReturn(t -> {
                    timber.log.Timber.e(t);
                    return ListenableWorker.Result.retry();
                });
    }

    private static void store(Context context, HostResult result, String defaultHost, String urlKey, String proxyKey, String flag) {
        if (!result.isReachable()) return;
        AppConfig.putString(context, urlKey, result.getUrl().toString());
        AppConfig.putBoolean(context, proxyKey, result.isProxied());
        AdConfig.setFlag(context, flag, result.isProxied());
        AdConfig.setFlag(context, "bl_" + flag, result.isProxied() || !result.getUrl().host().equalsIgnoreCase(defaultHost));
    }

    private static Constraints constraints() {
        return new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
    }

    /** Runs a check now, replacing one that is waiting. */
    public static void start(Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SiteAvailabilityTestWorker.class)
                .setConstraints(constraints())
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request);
    }

    /** Runs a check now unless one is already waiting. */
    public static void enqueue(Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SiteAvailabilityTestWorker.class)
                .setConstraints(constraints())
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request);
    }

    /** Checks twice a day from now on. */
    public static void schedule(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(SiteAvailabilityTestWorker.class, 12, TimeUnit.HOURS)
                .setConstraints(constraints())
                .build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_NAME + "_periodic", ExistingPeriodicWorkPolicy.REPLACE, request);
    }
}

/*
 * Worker that refreshes the programs of one TV channel, whose provider id arrives in the input
 * data under CHANNEL_ID_KEY. scheduleChannelSync enqueues this worker under a unique name per
 * channel. It uses either a periodic job, plus on Nougat and later a one-time job triggered by
 * changes to the channel's URI, or a single one-time job. createWork looks up the channel, checks
 * that its stored row exists and is browsable or still empty, and then runs
 * ChannelProgramSync.syncPrograms. It reports success only when some programs come back.
 */
package com.minovex.fs.tv.recommendations;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.RxWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import dkc.video.services.entities.Film;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import timber.log.Timber;

public class SyncChannelProgramsWorker extends RxWorker {
    public SyncChannelProgramsWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * interval is in hours. Because of integer division the first run is delayed by half of it:
     * interval 5 gives a 2-hour delay, and interval 1 gives no delay.
     */
    public static void scheduleChannelSync(Context context, long channelId, int interval, boolean periodic) {
        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putLong("CHANNEL_ID_KEY", channelId);
        Data workerData = dataBuilder.build();

        if (periodic) {
            // The name is per channel, for example "period_channel_sync_12" for channel 12. With
            // KEEP, a later call with a different interval does not change a job that is already
            // scheduled.
            String tag = String.format("period_channel_sync_%d", channelId);
            Timber.d("ScheduleWork: Periodic %s", tag);

            Constraints.Builder builder = new Constraints.Builder();
            builder.setRequiredNetworkType(NetworkType.CONNECTED);
            Constraints constraints = builder.build();

            PeriodicWorkRequest periodicWork = new PeriodicWorkRequest.Builder(SyncChannelProgramsWorker.class, interval, TimeUnit.HOURS)
                    .setInitialDelay(interval / 2, TimeUnit.HOURS)
                    .setConstraints(constraints)
                    .setInputData(workerData)
                    .build();

            WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork(tag, ExistingPeriodicWorkPolicy.KEEP, periodicWork);

            // Content URI triggers need API 24. Passing true also fires the job on changes to URIs
            // below the channel URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Also sync when the channel content changes
                String updTag = String.format("upd_channel_sync_%d", channelId);
                Timber.d("ScheduleWork: %s", updTag);

                Constraints.Builder updBuilder = new Constraints.Builder();
                updBuilder.addContentUriTrigger(TvContractCompat.buildChannelUri(channelId), true);
                updBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
                Constraints updConstraints = updBuilder.build();

                OneTimeWorkRequest updWork = new OneTimeWorkRequest.Builder(SyncChannelProgramsWorker.class)
                        .setConstraints(updConstraints)
                        .setInputData(workerData)
                        .build();

                // This one-time trigger job runs once. After it finishes, nothing here arms it
                // again until scheduleChannelSync is called once more.
                WorkManager.getInstance(context)
                        .enqueueUniqueWork(updTag, ExistingWorkPolicy.KEEP, updWork);
            }
        } else {
            String tag = String.format("channel_sync_%d", channelId);
            Timber.d("ScheduleWork: %s", tag);

            Constraints.Builder builder = new Constraints.Builder();
            builder.setRequiredNetworkType(NetworkType.CONNECTED);
            Constraints constraints = builder.build();

            OneTimeWorkRequest oneTimeWork = new OneTimeWorkRequest.Builder(SyncChannelProgramsWorker.class)
                    .setConstraints(constraints)
                    .setInputData(workerData)
                    .build();

            WorkManager.getInstance(context)
                    .enqueueUniqueWork(tag, ExistingWorkPolicy.KEEP, oneTimeWork);
        }
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        // A missing id reads as -1, which the callable below turns into an empty Maybe.
        final long channelId = getInputData().getLong("CHANNEL_ID_KEY", -1L);
        final Context context = getApplicationContext();

        // Returning null from fromCallable completes the Maybe empty, and toSingle at the end then
        // reports failure.
        return Maybe.fromCallable(new Callable<TvChannel>() {
            @Override
            public TvChannel call() throws Exception {
                if (channelId < 0) return null;
                return TvChannelManager.findChannelById(context, channelId);
            }
        }).filter(new Predicate<TvChannel>() {
            @Override
            public boolean test(TvChannel channel) throws Exception {
                if (channel == null) return false;

                Cursor cursor = context.getContentResolver().query(TvContractCompat.buildChannelUri(channelId), null, null, null, null);
                try {
                    if (cursor != null && cursor.moveToNext()) {
                        Channel dbChannel = Channel.fromCursor(cursor);
                        if (dbChannel == null) return false;

                        boolean syncEnabled = dbChannel.isBrowsable();
                        if (!syncEnabled) {
                            // When the channel is not browsable, the sync still runs if the channel has no
                            // programs yet, so an empty channel gets filled once.
                            syncEnabled = ChannelProgramSync.countPrograms(context, channelId) == 0;
                        }

                        if (!syncEnabled) {
                            // Neither browsable nor empty, so this run is skipped and reported as
                            // failure.
                            Timber.d("Channel is not browsable: " + channelId);
                            return false;
                        }

                        return true;
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                return false;
            }
        }).flatMapSingleElement(new Function<TvChannel, SingleSource<? extends ListenableWorker.Result>>() {
            @Override
            public SingleSource<? extends ListenableWorker.Result> apply(TvChannel channel) throws Exception {
                return ChannelProgramSync.syncPrograms(context, channel)
                        .map(new Function<List<Film>, ListenableWorker.Result>() {
                            @Override
                            public ListenableWorker.Result apply(List<Film> films) throws Exception {
                                // A null or empty film list gives failure(). Any programs give success().
                                return films != null && films.size() > 0 ? ListenableWorker.Result.success() : ListenableWorker.Result.failure();
                            }
                        });
            }
        }).toSingle(ListenableWorker.Result.failure());
    }
}

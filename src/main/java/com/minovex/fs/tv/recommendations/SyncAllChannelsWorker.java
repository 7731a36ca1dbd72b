/*
 * One-time job for Oreo and later that reconciles the app's home-screen TV channels with the
 * channels stored in the TV provider. It builds the default channel definitions, updates the ones
 * that already exist, and creates the missing ones, asking for each new one to be made browsable.
 * It fills any empty channel with programs at once and schedules a periodic program sync per
 * channel through SyncChannelProgramsWorker. Finally it deletes stored channels that match no
 * definition. Any exception escaping the main block makes WorkManager retry the job.
 */
package com.minovex.fs.tv.recommendations;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.RxWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import dkc.video.services.entities.Film;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.Callable;
import timber.log.Timber;

public class SyncAllChannelsWorker extends RxWorker {
    public SyncAllChannelsWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * Below Oreo nothing is scheduled, and with KEEP a sync that is already pending is not
     * replaced.
     */
    public static void scheduleSync(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        Constraints.Builder builder = new Constraints.Builder();
        builder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = builder.build();

        OneTimeWorkRequest oneTimeWork = new OneTimeWorkRequest.Builder(SyncAllChannelsWorker.class)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance(context)
                .enqueueUniqueWork("SyncAllChannelsWorker", ExistingWorkPolicy.KEEP, oneTimeWork);

        Timber.d("ScheduleWork: channels creation %s", "SyncAllChannelsWorker");
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        final Context context = getApplicationContext();

        return Single.fromCallable(new Callable<ListenableWorker.Result>() {
            @Override
            public ListenableWorker.Result call() throws Exception {
                try {
                    List<TvChannel> channels = TvChannelManager.buildDefaultChannels(context);
                    List<Channel> dbChannels = TvChannelManager.getAllChannels(context);

                    // A single stored channel with an empty value is taken over by the trending channel
                    if (dbChannels.size() == 1 && TextUtils.isEmpty(dbChannels.get(0).getInternalProviderId())) {
                        for (TvChannel c : channels) {
                            // Only the first channel that has not been created yet and carries
                            // this provider name adopts the stored row's id, so that row is
                            // updated in place instead of being deleted later.
                            if (c.getId() < 0 && c.getProviderName().equalsIgnoreCase("TRENDING_CHANNEL_PROVIDER")) {
                                c.setId(dbChannels.get(0).getId());
                                break;
                            }
                        }
                    }

                    if (!channels.isEmpty()) {
                        for (TvChannel channel : channels) {
                            // A non-negative id marks a channel that already has a stored row; a
                            // negative id marks one that still needs to be created.
                            if (channel.getId() >= 0) {
                                TvChannelManager.updateChannel(context, channel);
                            } else {
                                try {
                                    long channelId = TvChannelManager.getOrCreateChannel(context, channel);
                                    channel.setId(channelId);
                                    TvContractCompat.requestChannelBrowsable(context, channelId);
                                } catch (Exception e) {
                                    Timber.e(e);
                                }
                            }
                        }
                    }

                    for (TvChannel channel : channels) {
                        // Removes every stored row with this channel's id, leaving in dbChannels
                        // only rows with no matching definition. The i-- step revisits the element
                        // that shifted into slot i: for stored ids [5, 5, 7] and channel 5, both
                        // 5s are removed.
                        for (int i = 0; i < dbChannels.size(); i++) {
                            if (dbChannels.get(i).getId() == channel.getId()) {
                                dbChannels.remove(i);
                                i--;
                            }
                        }

                        // A channel still without a provider id was not created, so it gets no sync.
                        if (channel.getId() < 0)
                            continue;

                        // Only a channel with no programs is synced at once. The emitted film list
                        // is discarded and errors are only logged, so a failed sync does not fail
                        // this job.
                        if (ChannelProgramSync.countPrograms(context, channel.getId()) == 0) {
                            ChannelProgramSync.syncPrograms(context, channel).subscribe(new Consumer<List<Film>>() {
                                @Override
                                public void accept(List<Film> films) {
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    Timber.e(throwable);
                                }
                            });
                        }

                        // Scheduled with the channel's own interval in hours; because the periodic
                        // request uses KEEP, a channel that is already scheduled keeps its
                        // existing schedule.
                        SyncChannelProgramsWorker.scheduleChannelSync(context, channel.getId(), channel.getSyncIntervalHours(), true);
                    }

                    // Stored channels that are no longer defined get removed
                    for (Channel dbChannel : dbChannels) {
                        // Deleting the channel row through the provider URI removes the channel
                        // from the TV provider.
                        context.getContentResolver().delete(TvContractCompat.buildChannelUri(dbChannel.getId()), null, null);
                    }

                } catch (Exception e) {
                    Timber.e(e);
                    // retry asks WorkManager to run the job again with backoff, so a provider
                    // error during any step repeats the whole reconciliation.
                    return ListenableWorker.Result.retry();
                }

                return ListenableWorker.Result.success();
            }
        });
    }
}

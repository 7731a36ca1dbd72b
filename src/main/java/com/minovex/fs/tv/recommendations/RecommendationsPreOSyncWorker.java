/*
 * Periodic WorkManager job that posts notification-based TV recommendations on Lollipop through
 * Nougat. scheduleUpdates enqueues a unique network-bound job every 8 hours. createWork checks the
 * API level and runs buildRecommendations, which first cancels all of the app's notifications and
 * then loads the recommendation films. On non-Amazon devices it also tries to fetch a backdrop for
 * each film, and it posts one notification per film through addRecommendation. Posters are fetched
 * through Glide with a blocking get, so the whole chain has to run off the main thread.
 */
package com.minovex.fs.tv.recommendations;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.RxWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.minovex.fs.entities.RecommendationFilm;
import com.minovex.fs.film.FilmLookup;
import com.minovex.fs.ui.activities.FilmActivity;
import com.minovex.fs.util.DeviceUtils;
import com.minovex.fs.util.ImageUrlUtils;

import dkc.video.beta_vbox.R;

import androidx.recommendation.app.ContentRecommendation;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import timber.log.Timber;

public class RecommendationsPreOSyncWorker extends RxWorker {
    /**
     * Target size, in pixels, for the centre-cropped poster bitmap that is requested from Glide in
     * loadPosterBitmap.
     */
    private static int backdropWidth = 480;
    private static int backdropHeight = 684;

    public RecommendationsPreOSyncWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * Builds and posts the notification for one film; any exception is logged and swallowed, so
     * one bad film never stops the films after it.
     */
    private static void addRecommendation(Context context, RecommendationFilm film) {
        try {
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.contentBg, value, true);
            boolean isSeries = FilmLookup.isSeries(film.getFilmInt());

            ContentRecommendation.Builder builder = new ContentRecommendation.Builder();
            builder.setBadgeIcon(R.drawable.ic_icon_fs);
            builder.setIdTag("Video" + film.getId());
            builder.setTitle(film.getTitle());
            builder.setText(film.getSubtitle());
            builder.setColor(value.data);
            builder.setContentTypes(new String[]{(isSeries ? "android.contentType.serial" : "android.contentType.movie")});

            builder.setAutoDismiss(true);
            builder.setStatus(0);
            builder.setContentIntentData(1, createFilmIntent(context, film), 0, null);

            if (!TextUtils.isEmpty(film.getFilmInt().getGenre()))
                builder.setGenres(film.getFilmInt().getGenre().split(", "));

            if (!TextUtils.isEmpty(film.getBackdropUrl())) builder.setBackgroundImageUri(film.getBackdropUrl());

            Bitmap bitmap = loadPosterBitmap(context, ImageUrlUtils.getPosterUrl(film.getPoster(), context));

            // A film whose poster is missing or fails to load gets no recommendation at all.
            if (bitmap == null) return;

            builder.setContentImage(bitmap);

            Notification notification = builder.build().getNotificationObject(context);

            // The Amazon-specific extras are added to the built notification's extras bundle,
            // which is why the notification is built first.
            if (DeviceUtils.isAmazonTv(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                notification.extras.putString("com.amazon.extra.DISPLAY_NAME", context.getString(R.string.app_name));

                if (film.getYear() > 0)
                    notification.extras.putString("com.amazon.extra.CONTENT_RELEASE_DATE", Integer.toString(film.getYear()));

                if (!TextUtils.isEmpty(film.getBackdropUrl()))
                    notification.extras.putString("com.amazon.extra.PREVIEW_URL", film.getBackdropUrl());

                ArrayList<String> categories = new ArrayList<>();
                categories.add(isSeries ? "tv" : "movie");
                notification.extras.putStringArrayList("com.amazon.extra.TAGS", categories);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Using the hash of the film id as the notification id means posting the same film
            // again replaces its card instead of adding a second one.
            notificationManager.notify(film.getId().hashCode(), notification);

            Timber.d("added recommendation %s", film.getTitle());
        } catch (Exception e) {
            Timber.e(e, "ContentRecommendation");
        }
    }

    private static Intent createFilmIntent(Context context, RecommendationFilm film) {
        Intent intent = new Intent(context, FilmActivity.class);
        intent.putExtra("itemUrl", film.getUrl());
        intent.putExtra("item", film.getFilmInt());

        intent.putExtra("recommendation", 1);

        // PendingIntents match by action, so setting the film URL as the action keeps intents for
        // different films from collapsing into one when they share the same request code.
        intent.setAction(film.getUrl());

        return intent;
    }

    /**
     * Returns null for an empty URL or on any load failure. get() blocks until Glide delivers the
     * bitmap.
     */
    private static Bitmap loadPosterBitmap(Context context, String url) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(url)) return bitmap;
        try {
            bitmap = Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(new RequestOptions().centerCrop())
                    .submit(backdropWidth, backdropHeight)
                    .get();
        } catch (Exception e) {
            Timber.e(e, "loadBitmap");
        }
        return bitmap;
    }

    /**
     * Because of the KEEP policy, calling this again while the job is scheduled leaves the
     * existing schedule and its timing untouched. The first run waits at least 3 minutes, and
     * later runs come every 8 hours, only while connected.
     */
    public static void scheduleUpdates(Context context) {
        Constraints.Builder builder = new Constraints.Builder();
        builder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = builder.build();

        PeriodicWorkRequest periodicWork = new PeriodicWorkRequest.Builder(RecommendationsPreOSyncWorker.class, 8, TimeUnit.HOURS)
                .setInitialDelay(3, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork("UpdateRecommendations", ExistingPeriodicWorkPolicy.KEEP, periodicWork);

        Timber.d("ScheduleWork: Periodic recommendations update.");
    }

    private static Single<Boolean> buildRecommendations(Context context) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Timber.d("Building recommendation");
                // cancelAll removes every notification this app has posted, so old recommendation
                // cards are cleared before the new set is posted.
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null)
                    manager.cancelAll();

                return true;
            }
        }).flatMap(new Function<Boolean, SingleSource<? extends Boolean>>() {
            @Override
            public SingleSource<? extends Boolean> apply(Boolean clearAll) throws Exception {
                return RecommendationFilmLoader.loadRecommendations(context)
                        .flatMap(new Function<RecommendationFilm, Observable<RecommendationFilm>>() {
                            @Override
                            public Observable<RecommendationFilm> apply(RecommendationFilm film) {
                                // On Amazon devices the backdrop lookup is skipped and the film
                                // goes straight to posting.
                                if (DeviceUtils.isAmazonTv(context)) return Observable.just(film);

                                return new FilmLookup().loadBackdrop(film.getFilmInt(), context)
                                        .map(new Function<String, RecommendationFilm>() {
                                            @Override
                                            public RecommendationFilm apply(String backdrop) {
                                                if (!TextUtils.isEmpty(backdrop))
                                                    film.setBackdropUrl(backdrop);
                                                return film;
                                            }
                                        })
                                        .onErrorResumeNext(Observable.<RecommendationFilm>empty())
                                        .defaultIfEmpty(film);
                            }
                        }).flatMap(new Function<RecommendationFilm, ObservableSource<Boolean>>() {
                            @Override
                            public ObservableSource<Boolean> apply(RecommendationFilm film) throws Exception {
                                // Always emits true, because addRecommendation handles its own
                                // errors.
                                return Observable.fromCallable(new Callable<Boolean>() {
                                    @Override
                                    public Boolean call() throws Exception {
                                        addRecommendation(context, film);
                                        return true;
                                    }
                                });

                            }
                        }).filter(new Predicate<Boolean>() {
                            @Override
                            public boolean test(Boolean aBoolean) throws Exception {
                                // Only false values pass, and none are ever emitted, so last(true)
                                // yields its default of true. For example, three posted films give
                                // three trues, all are filtered out, and the result is true. Only
                                // an error from the loader reaches onErrorReturnItem and turns the
                                // result into false.
                                return !aBoolean;
                            }
                        })
                        .last(true)
                        .onErrorReturnItem(false);
            }
        });
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        // Notification based recommendations are only used from Lollipop up to, but not including, Oreo
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
            return Single.just(ListenableWorker.Result.failure());
        }
        Timber.d("Starting recommendations job");

        return buildRecommendations(getApplicationContext())
                .map(new Function<Boolean, ListenableWorker.Result>() {
                    @Override
                    public ListenableWorker.Result apply(Boolean success) throws Exception {
                        // false arises only from an upstream error, and it makes the job fail
                        // instead of retrying.
                        return success ? ListenableWorker.Result.success() : ListenableWorker.Result.failure();
                    }
                });
    }
}

/*
 * Runs the app's startup work as RxJava Observable<Boolean> streams, where each emitted value
 * reports whether one step succeeded. initAll merges a license and flag check, a watch history
 * database call and the network setup from initServices. Only after that merged part ends does it
 * set the analytics user properties. initServices, when online, merges the country check, films
 * list, config map and film fixes, then fetches settings. A non-empty country code from
 * checkCountry is saved and triggers reloading of poster settings, source priorities and Filmix
 * setup; an empty one instead stores an advertising identifier.
 */
package com.minovex.fs.film;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.config.RemoteConfigManager;
import com.minovex.fs.database.FilmFixesImporter;
import com.minovex.fs.database.WatchHistoryDb;
import com.minovex.fs.sources.VideoSources;
import com.minovex.fs.util.PosterManager;
import com.peldavel.conf.AppConfig;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import app.video.network.Connection;
import dkc.video.services.filmix.FilmixUtils;
import logging.core.ErrorLogger;
import security.license.LicenseChecker;
import app.settings.AppSettings;
import com.minovex.fs.util.AnalyticsLogger;
import app.ui.FlagChecker;

import java.io.IOException;
import java.util.concurrent.Callable;

public class AppInitializer {

    /**
     * Emits true only for a non-empty country code. Any error from the fetch or from the setup
     * steps in the map becomes a single false.
     */
    public static io.reactivex.Observable<Boolean> checkCountry(final Context context) {
        return new RemoteConfigManager()
                .fetchCountryCode(context)
                .map(new io.reactivex.functions.Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String countryCode) {
                        if (!TextUtils.isEmpty(countryCode)) {
                            AppConfig.setString(context, "country_code", countryCode);
                            PosterManager.Companion.getInstance(context).loadSettings(context);
                            VideoSources.loadPriorities(context);
                            initFilmix(context);
                            FilmixSource.clearState(context);
                        } else {
                            // An empty or missing country code leads to storing a device
                            // identifier instead of running the setup.
                            saveAdvertisingId(context);
                        }
                        // This repeats the emptiness test above, so the result is true exactly
                        // when the setup branch ran.
                        return !TextUtils.isEmpty(countryCode);
                    }
                })
                .onErrorResumeNext(io.reactivex.Observable.just(false))
                ;
    }

    /**
     * Sets analytics user properties on whatever thread subscribes. It is only reached through
     * concatWith in initAll.
     */
    private static io.reactivex.Observable<Boolean> initAnalytics(final Context context) {
        return io.reactivex.Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                AnalyticsLogger.setUserProperties(context);
                return true;
            }
        });
    }

    /**
     * The merged steps run concurrently and their booleans arrive interleaved. An error from any
     * of them quietly ends the merged part, dropping steps not yet finished. initAnalytics still
     * follows, because concatWith subscribes once that part completes.
     */
    public static io.reactivex.Observable<Boolean> initAll(final Context context) {
        return
                io.reactivex.Observable.merge(
                        initStatistics(context),
                        syncData(context),
                        initServices(context)
                )
                        .onErrorResumeNext(io.reactivex.Observable.empty())
                .concatWith(
                        initAnalytics(context)
                )
                ;
    }

    public static io.reactivex.Observable<Boolean> initServices(final Context context) {
        // When offline, returns a single false without building any remote request.
        if (!Connection.Companion.isConnected(context)) return io.reactivex.Observable.just(false);

        return io.reactivex.Observable.merge(
                checkCountry(context),
                new RemoteConfigManager().fetchFilmsList(context),
                new RemoteConfigManager().fetchConfigMap(context),
                FilmFixesImporter.updateFilmFixes(context).toObservable()
        )
                .onErrorResumeNext(io.reactivex.Observable.empty())
                .concatWith(new RemoteConfigManager().fetchSettings(context));
    }

    /**
     * The Filmix debug flag follows whether a Filmix profile exists. This is also called from
     * HdrezkaLoader's constructor.
     */
    public static void initFilmix(Context context) {
        boolean isDebug = FilmixSource.hasProfile(context);
        FilmixUtils.setDebugEnabled(isDebug);
        AppSettings.initServices(context);
    }

    /**
     * Tries three sources for the value stored under ADV_ID and stops at the first that works: the
     * Play services advertising id, then the secure setting advertising_id when non-empty, and
     * finally android_id. Failures are logged and fall through to the next source.
     */
    private static void saveAdvertisingId(Context context) {
        try {
            final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // A null info falls through to the secure settings lookup without logging.
            if (info != null) {
                AppConfig.setString(context, "ADV_ID", info.getId());
                return;
            }
        } catch (IOException e) {
            ErrorLogger.e(e);
        } catch (GooglePlayServicesNotAvailableException e) {
            ErrorLogger.e(e);
        } catch (GooglePlayServicesRepairableException e) {
            ErrorLogger.e(e);
        }

        try {
            String id = android.provider.Settings.Secure.getString(context.getContentResolver(), "advertising_id");
            if (!TextUtils.isEmpty(id)) {
                AppConfig.setString(context, "ADV_ID", id);
                return;
            }
        } catch (Exception ex) {
            ErrorLogger.e(ex);
        }

        try {
            AppConfig.setString(
                    context,
                    "ADV_ID",
                    android.provider.Settings.Secure.getString(context.getContentResolver(), "android_id")
            );
        } catch (Exception ex) {
            ErrorLogger.e(ex);
        }
    }

    private static io.reactivex.Observable<Boolean> syncData(final Context context) {
        return io.reactivex.Observable
                .fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // The result of hasHistory is discarded; only the call matters, and the
                        // stream emits true once it returns without error.
                        new WatchHistoryDb(context).hasHistory();
                        return true;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .onErrorResumeNext(io.reactivex.Observable.just(false));
    }

    /**
     * Runs the license verification and then the flag check on the io scheduler. An exception from
     * either yields false instead of an error, so initAll's merge is not cut short.
     */
    private static io.reactivex.Observable<Boolean> initStatistics(final Context context) {
        return io.reactivex.Observable
                .fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        try {
                            new LicenseChecker().verify(context);
                            FlagChecker.check(context);
                        } catch (Exception ex) {
                            return false;
                        }
                        return true;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .onErrorResumeNext(io.reactivex.Observable.just(false));
    }

}

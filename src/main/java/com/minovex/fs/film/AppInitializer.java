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
import logging.errors.ErrorLogger;
import security.license.LicenseChecker;
import support.core.config.ServiceSettings;
import support.core.ui.tools.Analytics;
import app.ui.FlagChecker;

import java.io.IOException;
import java.util.concurrent.Callable;

public class AppInitializer {

    /**
     * Emits true only for a non-empty country code. An error becomes false instead of failing.
     */
    public static io.reactivex.k_2<Boolean> checkCountry(final Context context) {
        return new RemoteConfigManager()
                .fetchCountryCode(context)
                .V(new io.reactivex.y.g_2<String, Boolean>() {
                    @Override
                    public Boolean apply(String countryCode) {
                        if (!TextUtils.isEmpty(countryCode)) {
                            // The code is stored before the reloads that follow, so posters,
                            // source priorities and Filmix state are rebuilt with the new country
                            // code.
                            AppConfig.setString(context, "country_code", countryCode);
                            PosterManager.Companion.getInstance(context).reload(context);
                            VideoSources.loadPriorities(context);
                            initFilmix(context);
                            FilmixSource.clearState(context);
                        } else {
                            // Without a country code, an advertising id is saved instead.
                            saveAdvertisingId(context);
                        }
                        return !TextUtils.isEmpty(countryCode);
                    }
                })
                .b0(io.reactivex.k_2.T(false))
                ;
    }

    private static io.reactivex.k_2<Boolean> initAnalytics(final Context context) {
        return io.reactivex.k_2.Q(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Analytics.init(context);
                return true;
            }
        });
    }

    /**
     * Runs statistics, data sync and service setup together, then initAnalytics. Errors in the
     * first group are swallowed so analytics setup is still reached.
     */
    public static io.reactivex.k_2<Boolean> initAll(final Context context) {
        return
                io.reactivex.k_2.X(
                        initStatistics(context),
                        syncData(context),
                        initServices(context)
                )
                        .b0(io.reactivex.k_2.E())
                .t(
                        initAnalytics(context)
                )
                ;
    }

    public static io.reactivex.k_2<Boolean> initServices(final Context context) {
        // When offline, returns false at once and makes no remote config calls.
        if (!Connection.Companion.isConnected(context)) return io.reactivex.k_2.T(false);

        // Country check, films list, config map and film fixes run together. fetchSettings comes
        // after them, and an error in the group does not stop it.
        return io.reactivex.k_2.Y(
                checkCountry(context),
                new RemoteConfigManager().fetchFilmsList(context),
                new RemoteConfigManager().fetchConfigMap(context),
                FilmFixesImporter.updateFilmFixes(context).G()
        )
                .b0(io.reactivex.k_2.E())
                .t(new RemoteConfigManager().fetchSettings(context));
    }

    public static void initFilmix(Context context) {
        // Filmix debug mode is on exactly when a Filmix profile exists.
        boolean isDebug = FilmixSource.hasProfile(context);
        FilmixUtils.setDebugEnabled(isDebug);
        ServiceSettings.initServices(context);
    }

    /**
     * ADV_ID is filled from the Play Services advertising id, then the "advertising_id" secure
     * setting, then ANDROID_ID. Each failure is logged before the next source is tried.
     * getAdvertisingIdInfo blocks, so this must run off the main thread.
     */
    private static void saveAdvertisingId(Context context) {
        try {
            final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // A null info, or one of the caught exceptions, moves on to the next source. An info
            // with a null id is still stored.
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

    private static io.reactivex.k_2<Boolean> syncData(final Context context) {
        return io.reactivex.k_2
                .Q(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // Only opens the history database. Any error becomes false so initAll
                        // carries on.
                        new WatchHistoryDb(context).hasHistory();
                        return true;
                    }
                })
                .q0(io.reactivex.d0.a.c())
                .b0(io.reactivex.k_2.T(false));
    }

    private static io.reactivex.k_2<Boolean> initStatistics(final Context context) {
        return io.reactivex.k_2
                .Q(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // A failure in the license or flag check gives false, not an error.
                        try {
                            new LicenseChecker().verify(context);
                            FlagChecker.check(context);
                        } catch (Exception ex) {
                            return false;
                        }
                        return true;
                    }
                })
                .q0(io.reactivex.d0.a.c())
                .b0(io.reactivex.k_2.T(false));
    }

}

/*
 * Builds a plain-text diagnostics report and runs app-update checks. buildDiagnosticsReport
 * appends one "KEY: value" line per item, each ending in CRLF, covering package, version, store
 * and device info, display metrics, player and origin checks, mirror hosts with their blocked
 * flags, IP and country, catalog, pending jobs and network state. The version helpers fall back to
 * fixed values when the package lookup fails. checkUpdatesIfDue reads the last-check time and
 * calls checkForUpdates, which must configure UpdatesService with setup before it calls check.
 */
package com.minovex.fs.util;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

import com.minovex.fs.AppBase;
import com.minovex.fs.source.CatalogHelper;
import com.peldavel.conf.AdConfig;
import com.peldavel.conf.AppConfig;

import platform.checks.DeviceChecks;
import platform.checks.OriginChecks;
import platform.checks.PlayerIds;
import app.hosts.MirrorUrls;
import app.i18n.LocaleHelper;
import app.ui.FlagChecker;

import dkc.video.info.SInfo;
import app.video.network.Connection;
import dkc.video.updates.UpdatesService;

public class AppDiagnostics {
    public static String buildDiagnosticsReport(Context context) {
        StringBuilder msg = new StringBuilder();
        msg.append(String.format("PKG: %s\r\n", context.getPackageName()));
        // The number after the version name is the literal 377, not the result of getVersionCode.
        msg.append(String.format("VER: %s %d\r\n", getVersionName(context), 377));
        msg.append(String.format("CD: %s %s %s\r\n", AnalyticsLogger.getStoreName(context), AnalyticsLogger.getAdType(context), DeviceUtils.getDeviceType(context)));
        msg.append(String.format("AND: %d\r\n", Build.VERSION.SDK_INT));
        msg.append(String.format("DVC: %s\r\n", DeviceUtils.getDeviceSignature()));
        Point size = DeviceUtils.getDefaultDisplaySize(context);
        msg.append(String.format("DVC_SIZE: %dx%d\r\n", size.x, size.y));
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double metricsDensity = metrics.density;
        // Prints the raw density, that density times 160 truncated to an int, and the reported
        // densityDpi, so the two dpi values can be compared; for example, density 2.625 gives 420.
        msg.append(String.format("DVC_DENSITY: %.2f / %d / %d / %s\r\n", metricsDensity, (int) (metricsDensity * 160), metrics.densityDpi, DeviceUtils.getScreenBucket(context)));
        // A custom player gives "C"; otherwise an original install gives "O"; otherwise the code
        // is "N".
        String pl = PlayerIds.isCustomPlayer(context) ? "C" : (OriginChecks.isOriginal(context) ? "O" : "N");
        msg.append(String.format("OM: %s%d %d\r\n", pl, new SInfo().chk(context, getAppLabel(context)), DeviceChecks.getScore(context)));
        msg.append(String.format("UD: %s\r\n", FlagChecker.getFlagCode(context)));
        msg.append(String.format("FXP: %s\r\n", AnalyticsLogger.getProfileType(context)));
        // When AdConfig marks "fx" or "rz" as blocked, the matching host line gets a "bl " prefix.
        // The FX line also has a trailing space before its CRLF.
        boolean fx = AdConfig.isBlocked(context, "fx");
        msg.append(String.format("%sFX: %s \r\n", (fx ? "bl " : ""), MirrorUrls.getFilmixUrl(context)));
        boolean hz = AdConfig.isBlocked(context, "rz");
        msg.append(String.format("%sHZ: %s\r\n", (hz ? "bl " : ""), MirrorUrls.getHdrezkaUrl(context)));
        msg.append(String.format("IP: %s|%s\r\n", AppConfig.getString(context, "ipAddress", ""), AppSettings.getCountryCode(context)));
        msg.append(String.format("CAT: %s\r\n", CatalogHelper.getCatalogName(CatalogHelper.getCatalogId(context))));
        // JobScheduler only exists from API 21, and if the service lookup returns null the PJ line
        // is left out entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null)
                msg.append(String.format("PJ: %d\r\n", scheduler.getAllPendingJobs().size()));
        }
        msg.append(String.format("NET: %s\r\n", Connection.Companion.describe(context)));
        return msg.toString();
    }

    public static String getAppLabel(Context context) {
        // Resolves the label through its resource id, so an app whose label is a literal string
        // has labelRes 0, and getString then throws Resources.NotFoundException.
        return context.getString(context.getApplicationInfo().labelRes);
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pinfo.versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // If the package cannot be looked up, the version name falls back to "1".
            return "1";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pinfo.versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // If the package cannot be looked up, the version code falls back to 0.
            return 0;
        }
    }

    public static void checkForUpdates(Context context) {
        // A Ukrainian locale passes "-uk" as the setup prefix and "uk" to check; any other locale
        // passes empty strings to both. The country code is always used as the sub-path, and 38 is
        // passed through unchanged.
        boolean uk = LocaleHelper.isUkrainian(context);
        String prefix = uk ? "-uk" : "";
        String subPath = AppSettings.getCountryCode(context);
        UpdatesService.setup(context, prefix, subPath, 38);
        UpdatesService.check(context, AppBase.getUpdateUrl(context), false, uk ? "uk" : "");
    }

    public static void checkUpdatesIfDue(Context context) {
        // With no stored value, the default 0 is always older than the cutoff, so the first call
        // always runs a check. The cutoff 86400000 ms equals 24 hours.
        long lastUpdateCheck = AppConfig.getLong(context, "UPDATE_CHECKED_KEY", 0L);
        // at most once per day
        if (lastUpdateCheck < System.currentTimeMillis() - 86400000L) {
            checkForUpdates(context);
        }
    }
}

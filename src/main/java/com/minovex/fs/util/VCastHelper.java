/*
 * Controls casting of streams through external companion apps. It checks which of three packages
 * are installed, stores an on/off switch in the default shared preferences, and sends a PLAY
 * intent carrying the stream's metadata. Casting counts as enabled only when the dkc.video.vcast
 * package is installed and the switch is on. The menu item shows that state through its icon.
 * toggleCast flips the switch, or sends the user to a store page to install that package when only
 * the other cast app is present.
 */
package com.minovex.fs.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import com.minovex.fs.sources.VideoSources;
import com.peldavel.embedviewer.EmbedLauncher;
import app.features.FeatureFlags;
import dkc.video.beta_vbox.R;
import dkc.video.players.external.ExternalPlayer;
import dkc.video.services.entities.Film;
import app.ui.MessageUtilsKt;
import timber.log.Timber;

public class VCastHelper {

    public static boolean isCastEnabled(Context context) {
        // The stored flag alone is not enough: it counts only while the vcast package is
        // installed.
        return isVcastInstalled(context) &&
               PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dkc.video.cast.enabled", false);
    }

    static void castStream(Context context, String url, String title, String subtitle, Film film, int sourceId) {
        // Without a film nothing is sent, since the poster extras are read from it.
        if (film == null) return;
        Intent intent = new Intent("dkc.video.cast.action.PLAY");
        Timber.d("Cast video for %s:%s", title, url);
        intent.putExtra("url", url);
        intent.putExtra("type", ExternalPlayer.getMimeType(url));
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);
        // The studio line is the app name, followed by the source name when sourceId is positive.
        intent.putExtra("studio", context.getString(R.string.app_name) + (sourceId > 0 ? ": " + VideoSources.getSourceName(context, sourceId) : ""));
        intent.putExtra("thumbnail", ImageUrlUtils.adjustImageUrl(film.getPoster(), 2));
        intent.putExtra("poster", ImageUrlUtils.adjustImageUrl(film.getPoster(), 1));
        // infoLength is the URL length less 1 when the feature flag is on, and less 2 otherwise.
        // For example, a 40-character URL gives 39 or 38.
        intent.putExtra("infoLength", url.length() - (FeatureFlags.isEnabled(context) ? 1 : 2));
        // If no activity takes the intent, a not-found toast is shown instead.
        if (!EmbedLauncher.launchIntent(context, intent))
            MessageUtilsKt.showToastRes(context, R.string.videoplayer_notfound);
    }

    public static void updateMenuIcon(Menu menu, Context context) {
        MenuItem item = menu.findItem(R.id.menu_vcast);
        if (item != null) {
            // The item is visible if any one of the three packages is present. The connected icon
            // additionally needs the vcast package and the switch on.
            boolean visible = isVcastInstalled(context)
                              || isChromecastInstalled(context)
                              || isCastAppInstalled(context);
            item.setVisible(visible);
            if (visible) {
                item.setIcon(isCastEnabled(context) ?
                             R.drawable.ic_cast_connected_black_24dp :
                             R.drawable.ic_cast_black_24dp);
            }
        }
    }

    public static void setEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putBoolean("dkc.video.cast.enabled", enabled);
        // apply() writes to disk asynchronously, but the in-memory value updates at once, so
        // isCastEnabled sees the change immediately.
        ed.apply();
    }

    private static boolean isChromecastInstalled(Context context) {
        return CommonUtils.isPackageInstalled("com.google.android.apps.chromecast.app", context);
    }

    private static boolean isCastAppInstalled(Context context) {
        return CommonUtils.isPackageInstalled("dkc.video.cast", context);
    }

    private static boolean isVcastInstalled(Context context) {
        return CommonUtils.isPackageInstalled("dkc.video.vcast", context);
    }

    private static void openVcastStorePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=dkc.video.vcast"));
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void promptInstallVcast(Context context) {
        Toast.makeText(context, R.string.install_vcast_msg, Toast.LENGTH_LONG).show();
        openVcastStorePage(context);
    }

    public static void toggleCast(Context context) {
        // The install prompt appears only when vcast is missing but the other cast app is present.
        // In every other case the switch is flipped, even without vcast, though isCastEnabled
        // stays false until vcast is installed.
        if (!isVcastInstalled(context) && isChromecastInstalled(context))
            promptInstallVcast(context);
        else {
            setEnabled(context, !isCastEnabled(context));
        }
    }
}

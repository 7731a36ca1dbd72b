/*
 * Collects small Android UI helpers. They conditionally set visibility, convert dp to px, copy
 * text to the clipboard, derive orientation from the display size, map error codes to toast
 * messages, and open files and URLs through EmbedLauncher. They also remove layout listeners using
 * the API that suits the running SDK level.
 */
package com.minovex.fs.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.content.FileProvider;

import app.ui.MessageUtilsKt;

import dkc.video.beta_vbox.R;
import dkc.video.players.PlayerUtils;

import com.peldavel.embedviewer.EmbedLauncher;

import java.io.File;
import timber.log.Timber;

/**
 * View/display helpers and external app launchers.
 */
public class UiUtils {
    public static void setVisibilityIfChanged(View v, int value) {
        // A null view is ignored, and setVisibility is called only when the value actually
        // differs.
        if (v == null) return;

        if (v.getVisibility() != value)
            v.setVisibility(value);
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 10 dp at density
        // 2.625 gives 26.25 + 0.5, which truncates to 26.
        return (int) (dp * scale + 0.5f);
    }

    public static boolean copyToClipboard(Context context, String text) {
        // Empty or null text returns false without touching the clipboard.
        if (TextUtils.isEmpty(text))
            return false;
        boolean success = true;
        try {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData
                    .newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            success = false;
            Timber.e(e);
        }
        return success;
    }

    public static int getOrientation(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Landscape means wider than tall, so a square display gives portrait.
        return dm.widthPixels > dm.heightPixels ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    public static void showErrorMessage(Context context, int errorCode) {
        // Codes 500 and 400 show the generic network error, 404 shows the auth error, 502 the
        // parse error and 403 the denied error. Any other code shows nothing.
        Integer message = R.string.network_error;

        if (errorCode == 500) {
            MessageUtilsKt.showToastRes(context, message);

        } else if (errorCode == 404) {
            MessageUtilsKt.showToastRes(context, R.string.auth_error);

        } else if (errorCode == 502) {
            MessageUtilsKt.showToastRes(context, R.string.parse_error);

        } else if (errorCode == 400) {
            MessageUtilsKt.showToastRes(context, message);

        } else if (errorCode == 403) {
            MessageUtilsKt.showToastRes(context, R.string.denied_error);

        } else if (errorCode == 404) {
            MessageUtilsKt.showToastRes(context, message);

        } else if (errorCode == 502) {
            MessageUtilsKt.showToastRes(context, message);
        }
    }

    public static boolean openFile(Context context, File file) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);

        String extension = PlayerUtils.getMimeType(file.getAbsolutePath());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fsmedia_provider", file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, extension);

        return EmbedLauncher.launchIntent(context, intent);
    }

    public static boolean openUrl(Context context, String url) {
        return openUrlWithTitle(context, url, null);
    }

    public static boolean openUrlWithTitle(Context context, String url,
                                           String title) {
        // The last argument comes from AppSettings and decides whether the link opens in the
        // embedded viewer.
        return EmbedLauncher.openWebUrl(context, url, title, true, AppSettings.isOpenLinksInEmbed(context));
    }

    @SuppressWarnings("deprecation")
    public static void removeGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener){
        // hasJellyBeanApi picks removeOnGlobalLayoutListener on newer SDKs and the deprecated
        // removeGlobalOnLayoutListener on older ones.
        if (DeviceUtils.hasJellyBeanApi())
            observer.removeOnGlobalLayoutListener(listener);
        else
            observer.removeGlobalOnLayoutListener(listener);
    }
}

/*
 * Turns drawable resources into bitmaps and routes the syncing of TV recommendations by platform
 * level, acting only on leanback devices. Before Android O, syncRecommendations calls
 * syncAllChannels, which schedules RecommendationsPreOSyncWorker. From O on, syncRecommendations
 * schedules SyncAllChannelsWorker instead. On O and later, syncAllChannels asks
 * syncChannelPrograms to schedule a program sync for each default channel, looked up by its name.
 */
package com.minovex.fs.tv.recommendations;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;

import com.minovex.fs.util.DeviceUtils;

import logging.core.ErrorLogger;

public class RecommendationSyncHelper {
    /**
     * Vector drawables are drawn onto an ARGB_8888 canvas at their intrinsic size, adaptive icons
     * on O and later go through IconBitmapUtils, and everything else is decoded by BitmapFactory.
     * Any exception is logged and null is returned, so callers must handle a null bitmap. This
     * includes a vector without an intrinsic size, which makes createBitmap throw.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Bitmap drawableToBitmap(Context context, int image) {
        try {
            Drawable drawable = context.getDrawable(image);

            if (drawable instanceof VectorDrawable) {
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);

                return bitmap;
            } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (drawable instanceof AdaptiveIconDrawable)) {
                return lib.ui.graphics.icons.IconBitmapUtils.fromAdaptiveIcon((AdaptiveIconDrawable) drawable);
            } else {
                return BitmapFactory.decodeResource(context.getResources(), image);
            }
        } catch (Exception e) {
            ErrorLogger.e(e);
            return null;
        }
    }

    public static void syncRecommendations(Context context) {
        if (!DeviceUtils.isLeanback(context)) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            syncAllChannels(context);
        } else {
            SyncAllChannelsWorker.scheduleSync(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void syncAllChannels(Context context) {
        if (!DeviceUtils.isLeanback(context)) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (TvChannel channel : TvChannelManager.buildDefaultChannels(context)) {
                syncChannelPrograms(context, channel.getName());
            }
        } else {
            RecommendationsPreOSyncWorker.scheduleUpdates(context);
        }
    }

    public static void syncChannelPrograms(Context context, String channelType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        if (!DeviceUtils.isLeanback(context)) return;
        long channelId = TvChannelManager.findChannelIdByName(context, channelType);
        // A negative id means no channel with that name was found, so nothing is scheduled.
        if (channelId >= 0)
            SyncChannelProgramsWorker.scheduleChannelSync(context, channelId, 0, false);
    }


}

package com.minovex.fs.film;

import android.content.Context;

import com.minovex.fs.data.providers.VideoItemsProvider;

import dkc.video.services.entities.Film;

/**
 * Tells the history observers that seen marks changed.
 */
public class SeenStatusNotifier {

    public static void notifyChanged(Context context, Film film) {
        VideoItemsProvider.notifyHistoryChanged(context);
    }

    public static void notifySeenChanged(Context context, Film film) {
        VideoItemsProvider.notifyHistoryChanged(context);
    }

    public static void markSeen(Context context, String url) {
        VideoItemsProvider.notifyHistoryChanged(context);
    }
}

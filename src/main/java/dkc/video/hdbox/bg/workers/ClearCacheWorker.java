package dkc.video.hdbox.bg.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;
import com.minovex.fs.database.FilmRepository;
import com.minovex.fs.database.WatchHistoryDb;

import java.io.File;

import dkc.video.hdbox.data.local.AppInfoDatabase;

/**
 * Clears one kind of saved data off the main thread: search history, watch history, favourites,
 * settings, cached images or all cache files.
 */
public class ClearCacheWorker extends Worker {
    private static final String KEY_ACTION = "action";
    private static final int ACTION_SEARCH_HISTORY = 1;
    private static final int ACTION_HISTORY = 2;
    private static final int ACTION_FAVORITES = 3;
    private static final int ACTION_SETTINGS = 4;
    private static final int ACTION_IMAGES = 5;
    private static final int ACTION_CACHE = 6;

    public ClearCacheWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        try {
            switch (getInputData().getInt(KEY_ACTION, 0)) {
                case ACTION_SEARCH_HISTORY:
                    AppInfoDatabase.getInstance(context).searchQueryDao().clearAll();
                    break;
                case ACTION_HISTORY:
                    new WatchHistoryDb(context).clearAll();
                    break;
                case ACTION_FAVORITES:
                    new FilmRepository(context).clearFavorites();
                    break;
                case ACTION_SETTINGS:
                    PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
                    break;
                case ACTION_IMAGES:
                    Glide.get(context).clearDiskCache();
                    break;
                case ACTION_CACHE:
                    Glide.get(context).clearDiskCache();
                    deleteContents(context.getCacheDir());
                    break;
                default:
                    return Result.failure();
            }
            return Result.success();
        } catch (Exception e) {
            timber.log.Timber.e(e);
            return Result.failure();
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) deleteContents(f);
            f.delete();
        }
    }

    private static void start(Context context, int action) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ClearCacheWorker.class)
                .setInputData(new Data.Builder().putInt(KEY_ACTION, action).build())
                .build();
        WorkManager.getInstance(context).enqueue(request);
    }

    public static void clearSearchHistory(Context context) {
        start(context, ACTION_SEARCH_HISTORY);
    }

    public static void clearHistory(Context context) {
        start(context, ACTION_HISTORY);
    }

    public static void clearFavorites(Context context) {
        start(context, ACTION_FAVORITES);
    }

    public static void resetSettings(Context context) {
        start(context, ACTION_SETTINGS);
    }

    public static void clearImages(Context context) {
        start(context, ACTION_IMAGES);
    }

    public static void clearCache(Context context) {
        start(context, ACTION_CACHE);
    }
}

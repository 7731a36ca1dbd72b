package dkc.video.hdbox.bg.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.RxWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.minovex.fs.film.FilmLookup;

import dkc.video.services.entities.Film;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Looks up a missing TVDB (type 50) or TMDB id (51 movie, 52 show) of a film in the background;
 * the lookup stores what it finds.
 */
public class DumpFilmInfoWorker extends RxWorker {
    private static final String KEY_TYPE = "type";
    private static final String KEY_SOURCE = "sourceId";
    private static final String KEY_ID = "id";
    private static final String KEY_URL = "url";

    public DumpFilmInfoWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Single<ListenableWorker.Result> createWork() {
        Context context = getApplicationContext();
        Data data = getInputData();
        Film film = FilmLookup.findFilm(context, data.getInt(KEY_SOURCE, 0), data.getString(KEY_ID), data.getString(KEY_URL));
        if (film == null)
            return Single.just(ListenableWorker.Result.success());
        Observable<String> lookup = data.getInt(KEY_TYPE, 0) == 50
                ? FilmLookup.findSeriesId(context, film)
                : FilmLookup.loadTmdbId(context, film);
        return lookup.ignoreElements()
                .toSingleDefault(ListenableWorker.Result.success())
                .onErrorReturnItem(ListenableWorker.Result.failure());
    }

    public static void enqueue(Context context, int type, Film film) {
        if (context == null || film == null) return;
        Data data = new Data.Builder()
                .putInt(KEY_TYPE, type)
                .putInt(KEY_SOURCE, film.getSourceId())
                .putString(KEY_ID, film.getId())
                .putString(KEY_URL, film.getUrl())
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DumpFilmInfoWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(data)
                .build();
        String name = "DumpFilmInfo_" + type + "_" + film.getSourceId() + "_" + film.getId();
        WorkManager.getInstance(context).enqueueUniqueWork(name, ExistingWorkPolicy.KEEP, request);
    }
}

package dkc.video.updates;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldavel.conf.AppConfig;

import java.util.concurrent.TimeUnit;

import dkc.video.updates.ui.InfoDialog;
import dkc.video.updates.ui.InstallUpdateDialog;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Checks the update info at the given url: a JSON object with versionCode, title, text, url (the
 * package) and action. Texts are first looked up with the language suffix (e.g. "text-uk"), and
 * an object under the country key overrides the top-level fields.
 */
public class UpdatesService {
    private static String langSuffix = "";
    private static String country = "";

    /**
     * id names the app at the update server; the info url given to check already does that.
     */
    public static void setup(Context context, String langSuffix, String countryCode, int id) {
        UpdatesService.langSuffix = langSuffix == null ? "" : langSuffix;
        country = countryCode == null ? "" : countryCode;
    }

    /**
     * Checks in the background. An available update opens InstallUpdateDialog; with silent off,
     * "no update" is reported too.
     */
    public static void check(final Context context, final String url, final boolean silent, final String lang) {
        if (context == null || TextUtils.isEmpty(url)) return;
        final Context appContext = context.getApplicationContext();
        Completable.fromAction(() -> checkNow(appContext, url, silent))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, timber.log.Timber::e);
    }

    /**
     * A daily background check through WorkManager.
     */
    public static void schedule(Context context, String url, boolean silent, String lang) {
        if (context == null || TextUtils.isEmpty(url)) return;
        Data data = new Data.Builder()
                .putString("url", url)
                .putBoolean("silent", silent)
                .build();
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(CheckWorker.class, 1, TimeUnit.DAYS)
                .setInputData(data)
                .build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("updates_check", ExistingPeriodicWorkPolicy.KEEP, request);
    }

    static void checkNow(Context context, String url, boolean silent) throws Exception {
        Request request = new Request.Builder().url(url).build();
        String body;
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null)
                throw new java.io.IOException("Update check failed: " + response.code());
            body = response.body().string();
        }
        AppConfig.putLong(context, "UPDATE_CHECKED_KEY", System.currentTimeMillis());

        JsonObject info = JsonParser.parseString(body).getAsJsonObject();
        if (!TextUtils.isEmpty(country) && info.has(country) && info.get(country).isJsonObject()) {
            for (java.util.Map.Entry<String, JsonElement> e : info.getAsJsonObject(country).entrySet())
                info.add(e.getKey(), e.getValue());
        }
        int versionCode = info.has("versionCode") ? info.get("versionCode").getAsInt() : 0;
        PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        if (versionCode > pinfo.versionCode && !TextUtils.isEmpty(getText(info, "url"))) {
            Intent intent = new Intent(context, InstallUpdateDialog.class);
            intent.putExtra("title", getText(info, "title"));
            intent.putExtra("text", getText(info, "text"));
            intent.putExtra("url", getText(info, "url"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (!silent) {
            Intent intent = new Intent(context, InfoDialog.class);
            intent.putExtra("title", pinfo.versionName);
            intent.putExtra("text", context.getString(R.string.update_none));
            intent.putExtra("action", getText(info, "action"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static String getText(JsonObject info, String key) {
        JsonElement e = info.has(key + langSuffix) ? info.get(key + langSuffix) : info.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static class CheckWorker extends Worker {
        public CheckWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            try {
                checkNow(getApplicationContext(), getInputData().getString("url"), getInputData().getBoolean("silent", true));
                return Result.success();
            } catch (Exception e) {
                timber.log.Timber.e(e);
                return Result.retry();
            }
        }
    }
}

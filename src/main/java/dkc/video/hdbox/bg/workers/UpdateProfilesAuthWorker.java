package dkc.video.hdbox.bg.workers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.RxWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.peldavel.conf.AppConfig;

import java.util.concurrent.TimeUnit;

import dkc.video.hdbox.profiles.AppProfile;
import dkc.video.hdbox.profiles.ProfileManager;
import dkc.video.services.entities.SourceInfo;
import dkc.video.services.filmix.ProfileClient;
import io.reactivex.Single;

/**
 * Signs in with the stored Filmix profile once a day: marks it valid or not and refreshes its user
 * id and pro level ("profile info").
 */
public class UpdateProfilesAuthWorker extends RxWorker {

    public UpdateProfilesAuthWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Single<ListenableWorker.Result> createWork() {
        final Context context = getApplicationContext();
        final AppProfile profile = ProfileManager.getProfile(context, 4);
        if (profile == null || TextUtils.isEmpty(profile.getUserName()))
            return Single.just(ListenableWorker.Result.success());
        return ProfileClient.loadProfile(context, AppConfig.getString(context, "app_url_filmix_pro", null), profile.getUserName(), profile.getPw())
                .map(info -> {
                    update(context, profile, info);
                    return ListenableWorker.Result.success();
                })
                .onErrorReturnItem(ListenableWorker.Result.retry());
    }

    private static void update(Context context, AppProfile profile, SourceInfo info) {
        if (info.isEnabled() && info.getDetails() != null) {
            SourceInfo.Details details = info.getDetails();
            if (!TextUtils.isEmpty(details.getLabel()))
                profile.setUid(details.getLabel());
            profile.setProfileInfo(details.getLanguage());
            ProfileManager.saveProfile(context, profile);
        }
        ProfileManager.setProfileValid(context, 4, info.isEnabled());
    }

    public static void schedule(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(UpdateProfilesAuthWorker.class, 1, TimeUnit.DAYS)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("UpdateProfilesAuthWorker", ExistingPeriodicWorkPolicy.KEEP, request);
    }
}

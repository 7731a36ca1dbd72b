package dkc.video.hdbox.bg.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.RxWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dkc.video.hdbox.data.local.AppInfoDatabase;
import dkc.video.services.vbdb.RefPost;
import dkc.video.services.vbdb.VBDbClient;
import io.reactivex.Single;
import ixlavex.IxlaVex;
import ixlavex.IxlaVexDao;

/**
 * Sends the refs collected in the refdumps table to the refs database, then empties the table.
 * Saves within a few minutes of each other go out together.
 */
public class StoreRefsWorker extends RxWorker {

    public StoreRefsWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Single<ListenableWorker.Result> createWork() {
        final Context context = getApplicationContext();
        final IxlaVexDao dao = AppInfoDatabase.getInstance(context).ixlaVexDao();
        return dao.getAll()
                .flatMap(refs -> {
                    List<RefPost> posts = new ArrayList<>();
                    for (IxlaVex ref : refs) {
                        RefPost post = new RefPost();
                        post.field = ref.getField();
                        post.value = ref.getValue();
                        post.source = ref.getSourceId();
                        post.id = ref.getRefId();
                        posts.add(post);
                    }
                    return new VBDbClient(context).storeRefPosts(posts).first(false);
                })
                .map(stored -> {
                    if (stored) dao.clearAll();
                    return ListenableWorker.Result.success();
                })
                .onErrorReturnItem(ListenableWorker.Result.retry());
    }

    public static void schedule(Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(StoreRefsWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInitialDelay(5, TimeUnit.MINUTES)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork("StoreRefsWorker", ExistingWorkPolicy.KEEP, request);
    }
}

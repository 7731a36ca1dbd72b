/*
 * Schedules the app's periodic background workers, and can clear all background work before
 * scheduling it again.
 */
package app.schedule;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

import androidx.work.WorkManager;

import com.minovex.fs.tv.recommendations.RecommendationSyncHelper;

import dkc.video.hdbox.bg.workers.AppInfoSyncWorker;
import dkc.video.hdbox.bg.workers.SiteAvailabilityTestWorker;
import dkc.video.hdbox.bg.workers.UpdateProfilesAuthWorker;

public class WorkScheduler {

    public static void startWorkers(Context context) {
        AppInfoSyncWorker.schedule(context);
        UpdateProfilesAuthWorker.schedule(context);
    }

    // Cancels all pending work and jobs, then schedules the workers again.
    public static void cancelWorkers(Context context) {
        WorkManager.getInstance(context).cancelAllWork();
        // JobScheduler exists only from API 21, so older devices skip this step; the step is also
        // skipped when the service is absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.cancelAll();
            }
        }
        // Runs after both cancellations, so the newly scheduled work is not cancelled along with
        // the old.
        RecommendationSyncHelper.syncRecommendations(context);
        SiteAvailabilityTestWorker.schedule(context);
        startWorkers(context);
    }
}

package lingver

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Sets each new activity's title again, so it is read in the current locale.
 */
class ActivityCallbacks(private val lingver: Lingver) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        lingver.setActivityTitle(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}

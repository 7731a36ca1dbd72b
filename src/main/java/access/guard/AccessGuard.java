package access.guard;

import android.content.Context;

/**
 * Playback guard: a context that is gone, or that belongs to another package than this app's
 * (a repackaged copy), is restricted.
 */
public class AccessGuard {
    private static final String APP_ID = "dkc.video.beta_vbox";

    public static boolean isRestricted(Context context) {
        return context == null || !APP_ID.equals(context.getPackageName());
    }
}

package dkc.video.updates;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens the "action" of an update message: a link, in whatever app handles it.
 */
public class ActionLauncher {

    public static boolean launch(Context context, String action) {
        if (context == null || TextUtils.isEmpty(action)) return false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            timber.log.Timber.e(e);
            return false;
        }
    }
}

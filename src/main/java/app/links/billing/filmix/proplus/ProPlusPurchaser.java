package app.links.billing.filmix.proplus;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Video;
import dkc.video.services.filmix.model.ExtraQualityProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the Filmix PRO+ purchase: the user is always unpaid.
 */
public class ProPlusPurchaser {

    public static void purchase(Activity activity) {
        timber.log.Timber.i("PRO+ purchase is not available");
    }

    /**
     * Returns true when the video holds PRO+ qualities back from an unpaid user: a dialog lists
     * them and its positive button calls onPlay.
     */
    public static boolean promptIfNeeded(Context context, Video video, Function1<MaterialDialog, Unit> onPlay) {
        if (context == null || !(video instanceof ExtraQualityProvider))
            return false;
        String line = ((ExtraQualityProvider) video).getExtraQualityLine();
        if (TextUtils.isEmpty(line))
            return false;
        MaterialDialog dlg = new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR());
        dlg.title(R.string.pref_filmix_proplus, null);
        dlg.message(null, line, null);
        dlg.positiveButton(android.R.string.ok, null, onPlay);
        dlg.show();
        return true;
    }

    public static boolean checkAccess(Context context, Video video, Function1<MaterialDialog, Unit> onPlay) {
        return promptIfNeeded(context, video, onPlay);
    }
}

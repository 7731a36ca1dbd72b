package app.common.ui.util;

import android.content.Context;

import com.minovex.fs.util.CommonUtils;

/**
 * Whether this device can open YouTube links itself (a YouTube app is installed).
 */
public class PlatformChecks {

    public static boolean isSupported(Context context) {
        return context != null
                && (CommonUtils.isPackageInstalled("com.google.android.youtube", context)
                || CommonUtils.isPackageInstalled("com.google.android.youtube.tv", context));
    }
}

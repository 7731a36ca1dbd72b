package platform.checks;

import android.content.Context;

/**
 * Whether the app was installed from the Play Store.
 */
public class OriginChecks {

    public static boolean isOriginal(Context context) {
        try {
            return "com.android.vending".equals(
                    context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Exception e) {
            return false;
        }
    }
}

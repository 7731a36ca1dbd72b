/*
 * Loads the native cdest library and declares two native calls. Its static helpers forward to
 * TestInfo.ginc and ApkCheck.check on fresh instances.
 */
package rx.view;

import android.content.Context;

public class ApkInfo {

    static {
        System.loadLibrary("cdest");
    }

    public native long dtime(Context context);

    public native void sdtime(Context context);

    public static int getIncrementValue(Context context) {
        return new TestInfo().ginc(context);
    }

    public static int checkApkValue(Context context) {
       return new ApkCheck().check(context);
    }
}

/*
 * Declares native methods backed by the cdest library, which its static initializer loads. Loading
 * the same library here and in ApkInfo lets either class be used first.
 */
package rx.view;

import android.content.Context;

public class TestInfo {
    static {
        System.loadLibrary("cdest");
    }

    public native String jph(Context context, String apkSign, String apkName);

    public native int testFromJNI(Context context, Object[] array, String pke);

    public native boolean isSettKeyValid(String settKey);

    public native int ginc(Context context);

    public native int ginf(Context context, int obj);

    public native int chk(Context context, String value);
}

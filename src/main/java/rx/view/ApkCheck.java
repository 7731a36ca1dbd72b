package rx.view;

import android.content.Context;

/**
 * Package check done by the native library, like the other checks of this package.
 */
public class ApkCheck {
    static {
        System.loadLibrary("cdest");
    }

    public native int check(Context context);
}

package activation.check;

import android.content.Context;

/**
 * Stand-in for the activation key server: no key and no account is ever accepted, so every
 * check answers level 0, below the level the activation screens require.
 */
public class KeyChecker {
    public static int getLevel(Context context, String key) {
        return 0;
    }

    public static int getAccountLevel(Context context, String account) {
        return 0;
    }
}

package platform.checks;

import android.content.Context;
import android.os.Build;

/**
 * Counts the signs that the app runs on an emulator rather than a device (0 = none).
 */
public class DeviceChecks {

    public static int getScore(Context context) {
        int score = 0;
        if (Build.FINGERPRINT != null && Build.FINGERPRINT.startsWith("generic"))
            score++;
        if (Build.MODEL != null && (Build.MODEL.contains("sdk") || Build.MODEL.contains("Emulator")))
            score++;
        if ("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE))
            score++;
        return score;
    }
}

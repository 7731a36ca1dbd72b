package dkc.video.services.moonwalk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The client ip and server clock offset the moonwalk api last reported, kept in the app's own
 * prefs, and the signing key stored beside them. Nothing in the app stores a key, so getKey
 * stays empty and the signed manifest lookups make no request.
 */
class SecretKeyProvider {
    private static final String PREFS = "moonwalk_api";

    static String ip = "";
    static long timeOffset = 0;
    private static String key = "";

    static synchronized void init(Context context) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        ip = prefs.getString("ip", ip);
        timeOffset = prefs.getLong("time_offset", timeOffset);
        key = prefs.getString("key", key);
    }

    static synchronized void save(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("ip", ip)
                .putLong("time_offset", timeOffset)
                .apply();
    }

    /**
     * Seconds on the server's clock.
     */
    static long currentTime() {
        return System.currentTimeMillis() / 1000 + timeOffset;
    }

    String getKey() {
        return key;
    }
}

package dkc.video.players.util;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Browser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Puts request headers into a player or downloader intent, in the forms those apps read.
 */
public class HeaderUtils {

    private static Bundle toBundle(Map<String, String> headers) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /** Headers as the Bundle of Browser.EXTRA_HEADERS. */
    public static void addHeaders(Intent intent, Map<String, String> headers) {
        if (headers == null) return;
        intent.putExtra(Browser.EXTRA_HEADERS, toBundle(headers));
    }

    /** Headers as the "headers" string array of name, value pairs. */
    public static void putHeaders(Intent intent, Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) return;
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            values.add(entry.getKey());
            values.add(entry.getValue());
        }
        intent.putExtra("headers", values.toArray(new String[0]));
    }

    /** Each header as an extra of its own name. */
    public static void putHeaderExtras(Intent intent, Map<String, String> headers) {
        if (headers == null) return;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
    }

    /** Headers as the Bundle of the media intent extra HTTP_HEADERS. */
    public static void putHttpHeaders(Intent intent, Map<String, String> headers) {
        if (headers == null) return;
        intent.putExtra("android.media.intent.extra.HTTP_HEADERS", toBundle(headers));
    }
}

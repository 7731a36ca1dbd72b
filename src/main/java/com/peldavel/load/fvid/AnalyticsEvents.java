/*
 * Static helpers that send Firebase Analytics events named "FVD_" plus the given event. The
 * network id is turned into a short name through NetworkNames, and the number itself is sent when
 * no name exists. Error and message texts are cut to 100 characters before sending.
 */
package com.peldavel.load.fvid;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsEvents {

    public static void logStatus(Context context, int netId, String event, int status) {
        Bundle bundle = new Bundle();

        String name = NetworkNames.networkName(netId);
        if (TextUtils.isEmpty(name)) {
            name = Integer.toString(netId);
        }
        bundle.putString("net", name);
        // Status goes out as a string, not a number.
        bundle.putString("status", Integer.toString(status));

        FirebaseAnalytics.getInstance(context).logEvent("FVD_" + event, bundle);
    }

    public static void logError(Context context, int netId, String event, String error, String extra) {
        // The debug log gets the full error before it is truncated.
        timber.log.Timber.d("%s : %s : %s", "FVD" + Integer.toString(netId), event, error);
        // Keeps the first 100 characters; a null error passes through and is put into the bundle
        // as null.
        if (!TextUtils.isEmpty(error) && error.length() > 100) {
            error = error.substring(0, 100);
        }

        Bundle bundle = new Bundle();

        String netName = NetworkNames.networkName(netId);
        if (TextUtils.isEmpty(netName)) {
            netName = Integer.toString(netId);
        }

        bundle.putString("net", netName);
        bundle.putString("msg", error);

        if (!TextUtils.isEmpty(extra)) {
            // The vst parameter is left out entirely when extra is null or empty.
            bundle.putString("vst", extra);
        }

        FirebaseAnalytics.getInstance(context).logEvent("FVD_" + event, bundle);
    }

    public static void logMessage(Context context, String event, String message) {
        if (!TextUtils.isEmpty(message) && message.length() > 100) {
            message = message.substring(0, 100);
        }
        Bundle bundle = new Bundle();
        bundle.putString("msg", message);

        FirebaseAnalytics.getInstance(context).logEvent("FVD_" + event, bundle);
    }
}

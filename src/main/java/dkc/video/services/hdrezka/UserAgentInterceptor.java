/*
 * Adds a User-Agent header to requests that lack one. For requests tagged "tApi", it also stamps a
 * t query parameter with the current time and adds an X-Requested-With header.
 */
package dkc.video.services.hdrezka;

import android.text.TextUtils;

import app.video.network.UserAgent;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
    /**
     * Static agent string that starts at the default. It is used only for untagged requests that
     * have no User-Agent.
     */
    private static String userAgent = UserAgent.DEFAULT.getValue();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        // The String tag is compared case-insensitively, and a missing tag counts as not an API
        // request.
        boolean isApi = "tApi".equalsIgnoreCase(original.tag(String.class));

        boolean userAgenExist = !TextUtils.isEmpty(original.header("User-Agent"));

        Request.Builder requestBuilder = original.newBuilder();
        if (!userAgenExist) {
            requestBuilder = original.newBuilder();
            requestBuilder.header("User-Agent", isApi ? UserAgent.DEFAULT.getValue() : userAgent);
        }

        if (isApi) {
            // Modify URL
            HttpUrl.Builder url = original.url().newBuilder();
            // Replaces any existing t with the current milliseconds, so each API call gets a
            // distinct URL.
            url.setQueryParameter("t", Long.toString(System.currentTimeMillis()));

            requestBuilder.url(url.build());
            requestBuilder.header("X-Requested-With", "XMLHttpRequest");
        }
        return chain.proceed(requestBuilder.build());
    }
}

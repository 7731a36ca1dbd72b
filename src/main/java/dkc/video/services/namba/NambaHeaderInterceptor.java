/*
 * Gives each outgoing request a fixed Referer and, when the request lacks a non-empty User-Agent,
 * the default one.
 */
package dkc.video.services.namba;

import android.text.TextUtils;

import app.video.network.UserAgent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NambaHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request original = chain.request();
        final boolean userAgentSet = !TextUtils.isEmpty(original.header("User-Agent"));

        final Request.Builder builder = original.newBuilder();

        // header() replaces any Referer already present, while User-Agent is added only after the
        // empty check, so a caller's own value stays.
        builder.header("Referer", "https://namba.net/");

        if (!userAgentSet)
            builder.addHeader("User-Agent", UserAgent.DEFAULT.getValue());

        return chain.proceed(builder.build());
    }
}

/*
 * Fills in default headers on outgoing requests. A request that already sets User-Agent passes
 * through untouched. Otherwise the shared default agent is set, and when there is no Referer the
 * service base URL is added as the Referer.
 */
package dkc.video.services.tlook;

import android.text.TextUtils;

import app.video.network.UserAgent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    private static String userAgent = UserAgent.DEFAULT.getValue();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request r = chain.request();
        boolean haveReferer = !TextUtils.isEmpty(r.header("Referer"));
        if (!TextUtils.isEmpty(r.header("User-Agent")))
            return chain.proceed(r);

        Request.Builder builder = r.newBuilder()
                .header("User-Agent", userAgent);

        if (!haveReferer)
            builder.addHeader("Referer", TLookApi.getBaseUrl());
        return chain.proceed(builder.build());
    }
}

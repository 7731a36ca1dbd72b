/*
 * An OkHttp interceptor that sets Accept and Referer headers on each outgoing request and fills in
 * a default User-Agent only when the caller has not set one.
 */
package dkc.video.services.zombie;

import android.text.TextUtils;

import app.video.network.UserAgent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ZombieUserAgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        boolean specifiedUserAgent = !TextUtils.isEmpty(request.header("User-Agent"));
        Request.Builder newRequestBuilder = request.newBuilder();
        // addHeader appends rather than replaces, so a request that already has Accept or Referer
        // ends up with two values for it.
        newRequestBuilder.addHeader("Accept", "*/*");
        newRequestBuilder.addHeader("Referer", ZombieService.getApiBaseUrl());
        if (!specifiedUserAgent) {
            newRequestBuilder.addHeader("User-Agent", UserAgent.DEFAULT.getValue());
        }
        return chain.proceed(newRequestBuilder.build());
    }
}

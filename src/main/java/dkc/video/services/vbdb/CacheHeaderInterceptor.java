/*
 * Rewrites each outgoing request to carry a one-hour public Cache-Control header and the default
 * User-Agent before passing it down the chain.
 */
package dkc.video.services.vbdb;

import app.video.network.UserAgent;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheHeaderInterceptor implements Interceptor {

    public CacheHeaderInterceptor(String key) {
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url().newBuilder().build();

        Request.Builder requestBuilder = request.newBuilder();
        requestBuilder.url(url);

        // header() replaces any value already set under the same name, so these two headers always
        // carry these values; max-age=3600 is one hour in seconds.
        requestBuilder.header("Cache-Control", "public, max-age=3600");
        requestBuilder.header("User-Agent", UserAgent.DEFAULT.getValue());
        return chain.proceed(requestBuilder.build());
    }
}

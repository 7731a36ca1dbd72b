/*
 * Rewrites each request passing through it before it proceeds. It adds an Accept header and
 * supplies the default User-Agent when the caller set none. For requests tagged "api", it appends
 * the shared UstoreService.token as the hash query parameter, but only while that token is
 * non-empty.
 */
package dkc.video.services.ustore;

import android.text.TextUtils;

import app.video.network.UserAgent;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UstoreAuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();

        String ua = original.header("User-Agent");
        // A User-Agent the caller supplied is kept as is, such as the browser value UstoreService
        // passes to showFrame and getContent; only a missing or empty one gets the default.
        boolean useSourceUA = !TextUtils.isEmpty(ua);

        Request.Builder requestBuilder = original.newBuilder();
        requestBuilder.addHeader("Accept", "*/*");
        if (!useSourceUA) {
            requestBuilder.addHeader("User-Agent", UserAgent.DEFAULT.getValue());
        }

        // requests tagged "api" carry the configured token as the "hash" query parameter
        String tag = original.tag(String.class);
        if (!TextUtils.isEmpty(UstoreService.token) && "api".equalsIgnoreCase(tag)) {
            HttpUrl.Builder urlBuilder = original.url().newBuilder();
            urlBuilder.addQueryParameter("hash", UstoreService.token);
            // Only the URL is replaced on the builder, so the headers added above stay on the
            // rebuilt request.
            requestBuilder.url(urlBuilder.build());
        }

        return chain.proceed(requestBuilder.build());
    }
}

/*
 * Rewrites each outgoing search request before it is sent. It adds an Accept header, and adds a
 * default User-Agent only when the caller set none. For requests tagged "api" while
 * LookbaseService.token is non-empty, it also appends that token as a "token" query parameter.
 */
package dkc.video.services.lookbase;

import android.text.TextUtils;

import app.video.network.UserAgent;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LookbaseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        final boolean alreadyHasUserAgent = !TextUtils.isEmpty(original.header("User-Agent"));

        Request.Builder builder = original.newBuilder();

        // accept any response content type
        builder.addHeader("Accept", "*/*");

        // If clients don't add User-Agent, add the default one.
        if (!alreadyHasUserAgent) {
            String userAgent = UserAgent.DEFAULT.getValue();
            builder.addHeader("User-Agent", userAgent);
        }

        // requests tagged "api" get the token as a query parameter
        String tag = original.tag(String.class);
        // The tag is the value Retrofit's @Tag parameter stores in LookbaseService.Api. An
        // untagged request, or any request while the token is still empty, keeps its URL
        // unchanged.
        if (!TextUtils.isEmpty(LookbaseService.token) && "api".equalsIgnoreCase(tag)) {
            HttpUrl url = original.url().newBuilder()
                    .addQueryParameter("token", LookbaseService.token)
                    .build();
            builder.url(url);
        }

        original = builder.build();

        return chain.proceed(original);
    }
}

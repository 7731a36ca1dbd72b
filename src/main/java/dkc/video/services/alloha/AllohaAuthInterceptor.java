/*
 * Adds the configured API token as a query parameter to outgoing OkHttp requests. The token is
 * read from AllohaService's static field on every call.
 */
package dkc.video.services.alloha;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AllohaAuthInterceptor implements Interceptor {

    // Appends the API token to requests tagged "papi".
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        String tag = request.tag(String.class);

        // The tag comparison ignores case. With no token set, or with a different or missing tag,
        // the URL is left as is. setQueryParameter replaces any token value already present.
        if (!TextUtils.isEmpty(AllohaService.apiToken) && "papi".equalsIgnoreCase(tag)) {
            HttpUrl.Builder urlBuilder = request.url().newBuilder();
            urlBuilder.setQueryParameter("token", AllohaService.apiToken);
            builder.url(urlBuilder.build());
        }
        // A rebuilt request is sent even when nothing was changed.
        return chain.proceed(builder.build());
    }

}

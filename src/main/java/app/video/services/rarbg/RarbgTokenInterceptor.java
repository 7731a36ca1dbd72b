/*
 * Adds the cached API token as a query parameter to requests bound for the torrent API host and
 * leaves other hosts untouched.
 */
package app.video.services.rarbg;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

public class RarbgTokenInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Requests to any other host go on unchanged.
        if (!RarbgApi.host.equals(request.url().host())) {
            return chain.proceed(request);
        }

        HttpUrl.Builder urlBuilder = request
                .url()
                .newBuilder();
        // Append the cached token to every API call except the token request itself
        if (TextUtils.isEmpty(request.url().queryParameter("get_token")) && !TextUtils.isEmpty(RarbgApi.token)) {
            urlBuilder.addQueryParameter("token", RarbgApi.token);
        }

        // The request is rebuilt even when no token was added; its URL is then the same as before.
        Request.Builder requestBuilder = request.newBuilder();
        requestBuilder.url(urlBuilder.build());
        return chain.proceed(requestBuilder.build());
    }
}

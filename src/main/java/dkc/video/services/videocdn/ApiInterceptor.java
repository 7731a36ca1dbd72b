/*
 * Adds headers to each outgoing OkHttp request and, for some calls, an API token. The default
 * User-Agent is added only when the request has none. The token from VideoCDNService.apiToken is
 * appended only when it is non-empty and the request's String tag is "api".
 */
package dkc.video.services.videocdn;

import android.text.TextUtils;

import app.video.network.UserAgent;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

public class ApiInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request req = chain.request();
        // This is read from the original request, so a User-Agent the caller set is kept and no
        // second one is added.
        boolean hasAgent = !TextUtils.isEmpty(req.header("User-Agent"));

        Request.Builder builder = req.newBuilder();
        builder.addHeader("Accept", "*/*");
        if (!hasAgent) {
            builder.addHeader("User-Agent", UserAgent.DEFAULT.getValue());
        }
        // Requests tagged "api" get the API token appended to their query
        String tag = req.tag(String.class);
        if (!TextUtils.isEmpty(VideoCDNService.apiToken) && "api".equalsIgnoreCase(tag)) {
            HttpUrl.Builder urlBuilder = req.url().newBuilder();
            urlBuilder.addQueryParameter("api_token", VideoCDNService.apiToken);
            builder.url(urlBuilder.build());
        }

        return chain.proceed(builder.build());
    }
}

/*
 * Rewrites each outgoing request so it carries the site's serials page as Referer, replacing any
 * existing one. It adds the default User-Agent only when the request has none or an empty one.
 */
package dkc.video.services.cdnmovies;

import android.text.TextUtils;

import app.video.network.UserAgent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request request = chain.request();
        boolean hasUA = !TextUtils.isEmpty(request.header("User-Agent"));
        Request.Builder builder = request.newBuilder()
                .header("Referer", "http://cdnmovies.net/serials");
        if (!hasUA) builder.addHeader("User-Agent", UserAgent.DEFAULT.getValue());
        return chain.proceed(builder.build());
    }
}

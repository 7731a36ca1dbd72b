/*
 * Rewrites each outgoing request so that it carries the shared default User-Agent. It adds the
 * site's Referer only when the request has none, so a Referer set by an endpoint or caller is
 * kept.
 */
package dkc.video.services.seasonvar;

import android.text.TextUtils;

import app.video.network.UserAgent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    private static final String USER_AGENT = UserAgent.DEFAULT.getValue();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        boolean hasReferer = !TextUtils.isEmpty(request.header("Referer"));

        Request.Builder bld = request.newBuilder();

        // header() replaces any User-Agent already on the request instead of adding a second
        // value.
        bld.header("User-Agent", USER_AGENT);
        if (!hasReferer) bld.addHeader("Referer", "http://seasonvar.ru/");
        request = bld.build();
        return chain.proceed(request);
    }
}

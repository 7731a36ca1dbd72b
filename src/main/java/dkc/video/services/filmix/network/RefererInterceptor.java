/*
 * Sets the default User-Agent on every request and adds a Referer when the request has none, using
 * the given referer or, if that is empty, the site URL.
 */
package dkc.video.services.filmix.network;

import android.text.TextUtils;

import app.video.network.UserAgent;
import dkc.video.services.filmix.FilmixUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RefererInterceptor implements Interceptor {
    /**
     * Read once when the class loads and shared by all instances.
     */
    private static String userAgent = UserAgent.DEFAULT.getValue();
    private String referer = null;

    public RefererInterceptor(String referer) {
        this.referer = referer;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        boolean hasReferer = !TextUtils.isEmpty(request.header("Referer"));

        Request.Builder rb = request.newBuilder();
        // header replaces any User-Agent already on the request.
        rb.header("User-Agent", userAgent);
        if (!hasReferer) {
            if (!TextUtils.isEmpty(referer))
                rb.addHeader("Referer", referer);
            else
                rb.addHeader("Referer", FilmixUtils.getSiteUrl());
        }

        return chain.proceed(rb.build());
    }
}

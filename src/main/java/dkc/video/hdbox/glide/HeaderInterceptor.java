/*
 * An OkHttp interceptor for image requests that adds an Accept header and a default User-Agent
 * when the request has none, then may send the request to a proxy URL depending on two
 * PosterManager settings, and passes the rebuilt request down the chain.
 */
package dkc.video.hdbox.glide;

import android.text.TextUtils;

import com.minovex.fs.util.ImageUrlUtils;
import com.minovex.fs.util.PosterManager;
import com.minovex.fs.util.UrlUtils;

import app.video.network.UserAgent;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    private final PosterManager posterManager;

    public HeaderInterceptor(PosterManager posterManager) {
        this.posterManager = posterManager;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request request = chain.request();
        // A header that is present but empty counts as missing and gets the default.
        boolean hasUserAgent = !TextUtils.isEmpty(request.header("User-Agent"));

        final Request.Builder builder = request.newBuilder();
        // addHeader appends instead of replacing, so a request that already has an Accept header
        // leaves with two.
        builder.addHeader("Accept", "*/*");
        if (!hasUserAgent) {
            builder.addHeader("User-Agent", UserAgent.DEFAULT.getValue());
        }

        // Both rewrites read the original request URL, so when both match, the second builder.url
        // call decides the final URL.
        if (posterManager.getPreferRussianMirror()) {
            final HttpUrl url = request.url();
            if (url.host().contains("yandex.") || url.host().contains("kinopoisk.")) {
                builder.url(ImageUrlUtils.toProxyUrl(url.toString()));
            }
        }

        // Route matching image urls through the proxy
        if (posterManager.getImageProxyEnabled() && UrlUtils.isFilmixUrl(request.url().toString()))
            builder.url(ImageUrlUtils.toProxyUrl(request.url().toString()));

        return chain.proceed(builder.build());
    }
}

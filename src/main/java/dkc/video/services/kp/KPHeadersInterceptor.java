package dkc.video.services.kp;

import android.text.TextUtils;

import app.video.network.UserAgent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class KPHeadersInterceptor implements Interceptor {
    private static String userAgent = UserAgent.BROWSER.getValue();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        boolean hasReferer = !TextUtils.isEmpty(request.header("Referer"));
        // Only requests without a User-Agent get the browser headers. A request that already has
        // one passes through untouched, with no Referer or Accept added.
        if (TextUtils.isEmpty(request.header(("User-Agent")))) {
            Request.Builder builder = request.newBuilder();
            builder.header("User-Agent", userAgent);
            // A Referer already on the request is kept, and the site root is used only when none
            // was given.
            if (!hasReferer)
                builder.addHeader("Referer", "http://www.kinopoisk.ru/");
            builder.addHeader("Cache-Control", "public, max-age=3600");
            builder.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
            builder.addHeader("Accept-Language", "en-US,en;q=0.9,uk-UA;q=0.8,uk;q=0.7,ru-UA;q=0.6,ru;q=0.5");
            request = builder.build();
        }
        return chain.proceed(request);
    }
}

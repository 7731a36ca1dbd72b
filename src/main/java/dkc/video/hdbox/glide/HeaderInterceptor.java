package dkc.video.hdbox.glide;

import android.text.TextUtils;

import com.minovex.fs.util.ImageUrlUtils;
import com.minovex.fs.util.PosterManager;
import com.minovex.fs.util.UrlUtils;

import app.video.network.UserAgent;

import java.io.IOException;

import okhttp3.a0;
import okhttp3.c0;
import okhttp3.t;
import okhttp3.u;

public class HeaderInterceptor implements u {
    private final PosterManager posterManager;

    public HeaderInterceptor(PosterManager posterManager) {
        this.posterManager = posterManager;
    }

    @Override
    public c0 a(u.a chain) throws IOException {
        final a0 request = chain.c();
        // Tested on the original request. TextUtils.isEmpty treats an absent header and an empty
        // one alike.
        boolean hasUserAgent = !TextUtils.isEmpty(request.c("User-Agent"));

        final a0.a builder = request.h();
        builder.a("Accept", "*/*");
        if (!hasUserAgent) {
            builder.a("User-Agent", UserAgent.e.e());
        }

        if (posterManager.getPreferRussianMirror()) {
            final t url = request.j();
            // Substring test, so any value containing either fragment qualifies.
            if (url.m().contains("yandex.") || url.m().contains("kinopoisk.")) {
                builder.k(ImageUrlUtils.toProxyUrl(url.toString()));
            }
        }

        // Route matching image urls through the proxy
        if (posterManager.getImageProxyEnabled() && UrlUtils.isFilmixUrl(request.j().toString()))
            builder.k(ImageUrlUtils.toProxyUrl(request.j().toString()));

        return chain.d(builder.b());
    }
}

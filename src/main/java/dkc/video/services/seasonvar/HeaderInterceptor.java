package dkc.video.services.seasonvar;

import android.text.TextUtils;

import app.video.network.UserAgent;

import java.io.IOException;

import okhttp3.a0;
import okhttp3.c0;
import okhttp3.u;

/**
 * Sets the same User-Agent on every request. The site Referer is added only when the request
 * carries none.
 */
public class HeaderInterceptor implements u {
    private static final String USER_AGENT = UserAgent.e.f();

    @Override
    public c0 a(u.a chain) throws IOException {
        a0 request = chain.c();

        boolean hasReferer = !TextUtils.isEmpty(request.c("Referer"));

        a0.a bld = request.h();

        bld.e("User-Agent", USER_AGENT);
        if (!hasReferer) bld.a("Referer", "http://seasonvar.ru/");
        request = bld.b();
        return chain.d(request);
    }
}

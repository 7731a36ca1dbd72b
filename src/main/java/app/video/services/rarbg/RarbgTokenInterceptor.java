package app.video.services.rarbg;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.a0;
import okhttp3.c0;
import okhttp3.t;
import okhttp3.u;

/**
 * Adds the cached token as a "token" query parameter to requests for RarbgApi.host. Requests to
 * other hosts pass through unchanged.
 */
public class RarbgTokenInterceptor implements u {
    @Override
    public c0 a(u.a chain) throws IOException {
        a0 request = chain.c();
        if (!RarbgApi.host.equals(request.j().m())) {
            return chain.d(request);
        }

        t.a urlBuilder = request
                .j()
                .p();
        // Append the cached token to every API call except the token request itself
        if (TextUtils.isEmpty(request.j().B("get_token")) && !TextUtils.isEmpty(RarbgApi.token)) {
            urlBuilder.y("token", RarbgApi.token);
        }

        a0.a requestBuilder = request.h();
        requestBuilder.l(urlBuilder.d());
        return chain.d(requestBuilder.b());
    }
}

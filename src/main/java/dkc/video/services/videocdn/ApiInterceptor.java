package dkc.video.services.videocdn;

import android.text.TextUtils;

import app.video.network.UserAgent;

import java.io.IOException;

import okhttp3.a0;
import okhttp3.c0;
import okhttp3.t;
import okhttp3.u;

public class ApiInterceptor implements u {
    @Override
    public c0 a(u.a chain) throws IOException {
        a0 req = chain.c();
        boolean hasAgent = !TextUtils.isEmpty(req.c("User-Agent"));

        a0.a builder = req.h();
        builder.a("Accept", "*/*");
        if (!hasAgent) {
            builder.a("User-Agent", UserAgent.Companion.getDefaultUserAgent());
        }
        // Requests tagged "api" get the API token appended to their query
        String tag = req.i(String.class);
        if (!TextUtils.isEmpty(VideoCDNService.apiToken) && "api".equalsIgnoreCase(tag)) {
            t.a urlBuilder = req.j().p();
            urlBuilder.y("api_token", VideoCDNService.apiToken);
            builder.l(urlBuilder.d());
        }

        return chain.d(builder.b());
    }
}

package dkc.video.services.videocdn;

import app.video.network.ResponseCacheInterceptor;

import java.io.IOException;

import okhttp3.a0;
import okhttp3.c0;
import okhttp3.u;

public class ResponseFallbackInterceptor extends ResponseCacheInterceptor {
    public ResponseFallbackInterceptor() {
        super(5);
    }

    @Override
    public c0 a(u.a chain) throws IOException {
        a0 request = chain.c();
        c0 response = chain.d(request);
        if (!"get".equalsIgnoreCase(response.D0().g())) {
            return stripCacheHeaders(response);
        }
        return rewriteResponse(response);
    }
}

/*
 * Network interceptor built on ResponseCacheInterceptor, with 5 passed to its constructor. After
 * the request runs, GET responses go through rewriteResponse and all others through
 * stripCacheHeaders.
 */
package dkc.video.services.videocdn;

import app.video.network.ResponseCacheInterceptor;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public class ResponseFallbackInterceptor extends ResponseCacheInterceptor {
    public ResponseFallbackInterceptor() {
        super(5);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (!"get".equalsIgnoreCase(response.request().method())) {
            return stripCacheHeaders(response);
        }
        return rewriteResponse(response);
    }
}

/*
 * A network interceptor that sends the request and passes only GET responses through the base
 * class's rewriteResponse, returning responses to other methods unchanged.
 */
package dkc.video.services.filmix.network;

import app.video.network.ResponseCacheInterceptor;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class GetRetryInterceptor extends ResponseCacheInterceptor {
    public GetRetryInterceptor() {
        super(5);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response originalResp = chain.proceed(request);
        // проверка действительно ли было отправлено GET
        if (!"get".equalsIgnoreCase(originalResp.request().method())) {
            return originalResp;
        }

        return rewriteResponse(originalResp);
    }
}

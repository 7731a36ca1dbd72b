/*
 * Network interceptor on top of ResponseCacheInterceptor, built with the argument 5. It always
 * proceeds first, then reads the String tag of the response's own request and calls the inherited
 * rewriteResponse only when that tag matches.
 */
package dkc.video.services.alloha;

import app.video.network.ResponseCacheInterceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class AllohaResponseInterceptor extends ResponseCacheInterceptor {

    public AllohaResponseInterceptor() {
        super(5);
    }

    // Only responses to requests tagged "papi" are rewritten.
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!"papi".equalsIgnoreCase(response.request().tag(String.class)))
            return response;

        return rewriteResponse(response);
    }
}

/*
 * Network interceptor that forwards each request unchanged and passes the response through the
 * inherited rewriteResponse, with the base class constructed with 5.
 */
package dkc.video.services.hdrezka;

import app.video.network.ResponseCacheInterceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor extends ResponseCacheInterceptor {

    public RetryInterceptor() {
        super(5);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        return rewriteResponse(response);
    }
}

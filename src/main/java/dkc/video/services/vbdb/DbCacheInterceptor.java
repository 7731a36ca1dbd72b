/*
 * Runs after the response arrives: GET responses whose encoded path contains "db/", in any letter
 * case, go to the parent's rewriteResponse, and all other responses have their cache headers
 * stripped.
 */
package dkc.video.services.vbdb;

import java.io.IOException;

import app.video.network.ResponseCacheInterceptor;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DbCacheInterceptor extends ResponseCacheInterceptor {
    public DbCacheInterceptor() {
        super(3);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // response.request() is the request that produced this response, which can differ from the
        // one sent into the chain after redirects.
        if ("get".equalsIgnoreCase(response.request().method())) {
            String path = response.request().url().encodedPath();
            if (path.toLowerCase().contains("db/"))
                return rewriteResponse(response);
        }
        return stripCacheHeaders(response);
    }
}

/*
 * Gives subclasses two helpers for rewriting a response: both remove the Cache-Control, Vary,
 * Server, CF-Ray and Expect-CT headers, and rewriteResponse also sets its own max-age. Neither
 * helper runs unless a subclass calls it from its intercept.
 */
package app.video.network;

import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Response interceptor base that strips caching-related headers and can set its own Cache-Control
 */

public abstract class ResponseCacheInterceptor implements Interceptor {
    private final int maxAgeMinutes;

    public ResponseCacheInterceptor(int maxAgeMinutes) {
        this.maxAgeMinutes = maxAgeMinutes;
    }

    protected Response rewriteResponse(Response response) {
        CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        // The age is given in minutes but written out in seconds, so maxAgeMinutes 5 gives
        // "max-age=300".
        cacheBuilder.maxAge(maxAgeMinutes, TimeUnit.MINUTES);
        CacheControl cacheControl = cacheBuilder.build();
        Response.Builder resultBuilder = response.newBuilder();
        resultBuilder.removeHeader("Cache-Control");
        // OkHttp matches header names without regard to case, so these lower-case names also
        // remove "Vary" and the others.
        resultBuilder.removeHeader("vary");
        resultBuilder.removeHeader("server");
        resultBuilder.removeHeader("cf-ray");
        resultBuilder.removeHeader("expect-ct");
        resultBuilder.header("Cache-Control", cacheControl.toString());
        return resultBuilder.build();
    }

    protected Response stripCacheHeaders(Response response)  {
        Response.Builder resultBuilder = response.newBuilder();
        resultBuilder.removeHeader("Cache-Control");
        resultBuilder.removeHeader("vary");
        resultBuilder.removeHeader("server");
        resultBuilder.removeHeader("cf-ray");
        resultBuilder.removeHeader("expect-ct");
        return resultBuilder.build();
    }
}

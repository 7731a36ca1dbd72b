/*
 * Rewrites the caching headers on each outgoing request according to connectivity. When the device
 * is online the request gets a max-age limit. When it is offline the request is told to use only
 * the cache. The context is held weakly and read on every call, and once it has been collected,
 * requests pass through unchanged.
 */
package app.video.network;

import android.content.Context;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheControlInterceptor implements Interceptor {

  /**
   * Held weakly so the interceptor does not keep the context alive.
   */
  private final WeakReference<Context> contextRef;
  private final int maxAgeSeconds;

  public CacheControlInterceptor(Context context) {
    // The default limit is 20 * 60 = 1200 seconds, which is twenty minutes.
    this(context, 20 * 60);
  }

  public CacheControlInterceptor(Context context, int maxAgeSeconds) {
    this.maxAgeSeconds = maxAgeSeconds;
    contextRef = new WeakReference<>(context);
  }

  @Override public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    Context context = contextRef.get();
    if (context != null) {
      if (Connection.Companion.isConnected(context)) {
        Request.Builder termRequest =
            request.newBuilder().removeHeader("Pragma").removeHeader("Cache-Control");
        CacheControl.Builder termCacheBuilder = new CacheControl.Builder();
        termCacheBuilder.maxAge(maxAgeSeconds, TimeUnit.SECONDS);
        termRequest.cacheControl(termCacheBuilder.build());
        request = termRequest.build();
      } else {
        Request.Builder termRequest =
            request.newBuilder().removeHeader("Pragma").removeHeader("Cache-Control");
        // FORCE_CACHE makes OkHttp answer only from the cache; with no usable cached entry the
        // call ends with a 504 response instead of going to the network.
        termRequest.cacheControl(CacheControl.FORCE_CACHE);
        request = termRequest.build();
      }
    }
    return chain.proceed(request);
  }
}

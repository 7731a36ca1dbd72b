/*
 * Adds a Proxy-Authorization header with the given value to every outgoing request before it is
 * sent; an empty value leaves requests unchanged.
 */
package app.video.network;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ProxyAuthInterceptor implements Interceptor {
    private final String authHeader;

    public ProxyAuthInterceptor(String authHeader) {
        this.authHeader = authHeader;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        if (!TextUtils.isEmpty(authHeader)) {
            Request.Builder builder = request.newBuilder();

            // addHeader appends, so a request that already carries this header ends up with two
            // copies.
            builder.addHeader("Proxy-Authorization", authHeader);

            request = builder.build();
        }

        return chain.proceed(request);
    }
}

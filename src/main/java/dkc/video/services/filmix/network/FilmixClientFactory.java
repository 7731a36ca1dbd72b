/*
 * An HTTP client that sets up a response cache only when given a Context, and adds
 * GetRetryInterceptor as a network interceptor after the base class's own setup.
 */
package dkc.video.services.filmix.network;

import android.content.Context;

import app.video.network.SafeHttpClient;

import okhttp3.OkHttpClient;

public class FilmixClientFactory extends SafeHttpClient {

    public FilmixClientFactory(Context context) {
        super();
        if (context != null)
            initCache(context);
    }

    @Override
    protected OkHttpClient.Builder applyAuthHeader(OkHttpClient.Builder builder) {
        super.applyAuthHeader(builder);
        builder.addNetworkInterceptor(new GetRetryInterceptor());
        return builder;
    }
}

/*
 * HTTP client for the remote API. It adds the token interceptor as an application interceptor and
 * the response interceptor at network level, and builds Retrofit on a fixed base URL.
 */
package dkc.video.services.alloha;

import android.content.Context;

import app.video.network.BaseApiClient;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class AllohaClient extends BaseApiClient {

    public AllohaClient(Context context) {
        // A null context skips cache setup, but the interceptors are still added.
        if (context != null)
            initCache(context);
        addInterceptor(new AllohaAuthInterceptor());
    }

    @Override
    protected OkHttpClient.Builder applyAuthHeader(OkHttpClient.Builder builder) {
        super.applyAuthHeader(builder);
        builder.addNetworkInterceptor(new AllohaResponseInterceptor());
        return builder;
    }

    public Retrofit retrofit() {
        return createRetrofit("https://api.alloha.tv/", 2);
    }
}

/*
 * Retrofit client for the simpsonsua site. It turns on the parent's cache only when a context is
 * given, and each getRetrofit call passes the current SimpsonsApi.baseUrl and the site's
 * ConverterFactory.
 */
package dkc.video.services.simpsonsua;

import android.content.Context;

import app.video.network.BaseApiClient;

import dkc.video.services.simpsonsua.converters.ConverterFactory;

import retrofit2.Retrofit;

public class SimpsonsClient extends BaseApiClient {

    public SimpsonsClient(Context context) {
        super();
        if (context != null)
            initCache(context);
    }

    public Retrofit getRetrofit() {
        return buildRetrofit(SimpsonsApi.baseUrl, new ConverterFactory(), 2);
    }
}

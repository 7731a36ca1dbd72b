/*
 * Sets up the shared HTTP client for this source with KinoLiveInterceptor and builds Retrofit
 * instances for its APIs. The player and search APIs use KinoLiveConverterFactory, while the
 * playlist API uses the converter setup of createRetrofit.
 */
package dkc.video.services.kinolive;

import android.content.Context;

import app.video.network.SafeHttpClient;
import dkc.video.services.kinolive.converters.KinoLiveConverterFactory;

import retrofit2.Retrofit;

public class KinoLiveRetrofitFactory extends SafeHttpClient {

    public KinoLiveRetrofitFactory(Context context) {
        addInterceptor(new KinoLiveInterceptor());
    }

    public Retrofit buildPlayerApi(String baseUrl) {
        return buildRetrofit(baseUrl, new KinoLiveConverterFactory(), 2);
    }

    public Retrofit buildPlaylistApi(String baseUrl) {
        return createRetrofit(baseUrl, 2);
    }

    public Retrofit buildSearchApi(String baseUrl) {
        return buildRetrofit(baseUrl, new KinoLiveConverterFactory(), 2);
    }
}

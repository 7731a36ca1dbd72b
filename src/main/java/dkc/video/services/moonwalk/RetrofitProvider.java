package dkc.video.services.moonwalk;

import app.video.network.SafeHttpClient;

import retrofit2.Retrofit;

/**
 * Gson client of the moonwalk api, on the same fixed host the videos client falls back to.
 */
class RetrofitProvider {
    static String baseUrl = "https://info.video-api.example/";

    Retrofit getRetrofit() {
        return new SafeHttpClient().createRetrofit(baseUrl, 2);
    }
}

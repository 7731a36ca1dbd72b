package dkc.video.services.hdgo;

import app.video.network.SafeHttpClient;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Gson client of the HDGo api. Its host is not named anywhere in the code or the settings, so
 * baseUrl stays empty (and Retrofit refuses to build) until a caller sets it.
 */
public class HDGoRetrofitFactory extends SafeHttpClient {
    public static String baseUrl = "";
    private final boolean debug;

    public HDGoRetrofitFactory(boolean debug) {
        super();
        this.debug = debug;
    }

    @Override
    public OkHttpClient buildClient() {
        OkHttpClient client = super.buildClient();
        return debug ? addLoggingInterceptor(client.newBuilder()).build() : client;
    }

    public Retrofit getRetrofit() {
        return createRetrofit(baseUrl, 2);
    }
}

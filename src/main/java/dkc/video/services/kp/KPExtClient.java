package dkc.video.services.kp;

import app.video.network.BaseApiClient;

import retrofit2.Retrofit;

public class KPExtClient extends BaseApiClient {
    public KPExtClient() {
        super();
        addInterceptor(new KPSignInterceptor());
    }

    public Retrofit createExtRetrofit() {
        // This base URL is 35 characters long, and KPSignInterceptor cuts exactly that many
        // characters off each URL before signing.
        return createRetrofit("https://ext.kinopoisk.ru/ios/5.0.0/", 2);
    }
}

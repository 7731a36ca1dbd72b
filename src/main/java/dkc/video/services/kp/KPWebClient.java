package dkc.video.services.kp;

import app.video.network.BaseApiClient;
import dkc.video.services.kp.converters.KPConverterFactory;

import retrofit2.Retrofit;

public class KPWebClient extends BaseApiClient {
    public KPWebClient() {
        super();
        addInterceptor(new KPHeadersInterceptor());
    }

    public Retrofit createWebRetrofit() {
        return createRetrofit("http://www.kinopoisk.ru/", 2);
    }

    /**
     * Same base URL as createWebRetrofit, but with KPConverterFactory. Every KPWebClient adds
     * KPHeadersInterceptor.
     */
    public Retrofit createRxWebRetrofit() {
        return buildRetrofit("http://www.kinopoisk.ru/", new KPConverterFactory(), 2);
    }
}

/*
 * Builds Retrofit instances for the Ustore service with UstoreAuthInterceptor added to the client.
 * getRetrofit targets the CDN base URL with MediaConverterFactory, and getRetrofitForHost targets
 * any host the caller passes.
 */
package dkc.video.services.ustore;

import app.video.network.BaseApiClient;

import dkc.video.services.ustore.converters.MediaConverterFactory;

import retrofit2.Retrofit;

public class UstoreApiClient extends BaseApiClient {

    public UstoreApiClient() {
        super();
        addInterceptor(new UstoreAuthInterceptor());
    }

    public Retrofit getRetrofit() {
        return buildRetrofit(UstoreService.getBaseUrl(), new MediaConverterFactory(), 2);
    }

    public Retrofit getRetrofitForHost(String hostUrl) {
        return createRetrofit(hostUrl, 2);
    }
}

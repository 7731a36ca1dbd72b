/*
 * Builds Retrofit instances for the search API at LookbaseService.baseUrl, with
 * LookbaseInterceptor added to every request.
 */
package dkc.video.services.lookbase;

import app.video.network.BaseApiClient;

import retrofit2.Retrofit;

public class LookbaseClient extends BaseApiClient {

    public LookbaseClient() {
        addInterceptor(new LookbaseInterceptor());
    }

    public Retrofit createRetrofit() {
        return createRetrofit(LookbaseService.baseUrl, 2);
    }
}

/*
 * Builds the site's Retrofit API client and adds the header interceptor when it is constructed.
 */
package dkc.video.services.namba;

import android.content.Context;

import app.video.network.BaseApiClient;

import dkc.video.services.namba.converters.NambaConverterFactory;

import retrofit2.Retrofit;

public class NambaClient extends BaseApiClient {
    public NambaClient(Context context) {
        super();
        setSkipCookies(true);
        addInterceptor(new NambaHeaderInterceptor());
    }

    public Retrofit getRetrofit() {
        // Reads the base URL on every call, so a domain changed by loadDomain reaches every
        // Retrofit built afterwards.
        return buildRetrofit(NambaMoviesService.getBaseUrl(), new NambaConverterFactory(), 2);
    }
}

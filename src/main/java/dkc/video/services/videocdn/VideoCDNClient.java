/*
 * HTTP setup for the service: the constructor registers ApiInterceptor, and
 * ResponseFallbackInterceptor is added as a network interceptor after the base auth setup. Search
 * and detail calls use createRetrofit. Iframe pages use the service's base URL with
 * VideoCdnConverterFactory.
 */
package dkc.video.services.videocdn;

import app.video.network.BaseApiClient;

import dkc.video.services.videocdn.converters.VideoCdnConverterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class VideoCDNClient extends BaseApiClient {

    public VideoCDNClient() {
        addInterceptor(new ApiInterceptor());
    }

    public Retrofit getSearchClient() {
        return createRetrofit("", 2);
    }

    public Retrofit getIframeClient() {
        // The base URL is read on each call, so a domain set later by VideoCDNService.init reaches
        // clients built after it.
        return buildRetrofit(VideoCDNService.getBaseUrl(), new VideoCdnConverterFactory(), 2);
    }

    @Override
    protected OkHttpClient.Builder applyAuthHeader(OkHttpClient.Builder builder) {
        super.applyAuthHeader(builder);
        builder.addNetworkInterceptor(new ResponseFallbackInterceptor());
        return builder;
    }
}

package dkc.video.services.videocdn;

import app.video.network.BaseApiClient;

import dkc.video.services.videocdn.converters.VideoCdnConverterFactory;

import okhttp3.y;

import retrofit2.q;

public class VideoCDNClient extends BaseApiClient {

    public VideoCDNClient() {
        addInterceptor(new ApiInterceptor());
    }

    public q getSearchClient() {
        return createRetrofit("", 2);
    }

    public q getIframeClient() {
        return buildRetrofit(VideoCDNService.getBaseUrl(), new VideoCdnConverterFactory(), 2);
    }

    @Override
    protected y.b applyAuthHeader(y.b builder) {
        super.applyAuthHeader(builder);
        builder.b(new ResponseFallbackInterceptor());
        return builder;
    }
}

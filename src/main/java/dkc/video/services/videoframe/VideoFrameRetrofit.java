package dkc.video.services.videoframe;

import app.video.network.SafeHttpClient;

import retrofit2.Retrofit;

/**
 * Keeps cookies across requests, and adds HeaderInterceptor to every client it builds.
 */
public class VideoFrameRetrofit extends SafeHttpClient {

    public VideoFrameRetrofit() {
        super();
        setSkipCookies(false);
        addInterceptor(new HeaderInterceptor());
    }

    public Retrofit searchRetrofit() {
        return createRetrofit("https://iframe.video/api/v2/", 2);
    }
}

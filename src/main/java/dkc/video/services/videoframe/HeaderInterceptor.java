package dkc.video.services.videoframe;


import app.video.network.UserAgent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets User-Agent and Referer on every request. Requests tagged "vid" also get browser-style
 * headers, and their User-Agent is replaced.
 */
public class HeaderInterceptor implements Interceptor {
    private final static String USER_AGENT = UserAgent.DEFAULT.getValue();


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // requests tagged "vid" get browser-like headers
        boolean vidRequest = "vid".equalsIgnoreCase(request.tag(String.class));
        Request.Builder builder = request.newBuilder();
        // header() replaces earlier values, so these always win over per-call headers, and the
        // tagged block below wins over these.
        builder.header("User-Agent", USER_AGENT);
        builder.header("Referer", "https://videoframe.space/");
        if(vidRequest) {
            builder.header("Accept","*/*");
            builder.header("Accept-Language","ru-RU,ru;q=0.9,en-US;q=0.8,en;q=0.7,kk;q=0.6,tg;q=0.5");
            builder.header("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.149 Safari/537.36");
            builder.header("Origin","https://videoframe.space");
            builder.header("X-REF", "emblix.cc");
        }

        return chain.proceed(builder.build());
    }
}

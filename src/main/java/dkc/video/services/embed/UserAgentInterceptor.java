/*
 * An OkHttp interceptor that puts a fixed User-Agent, Accept and Accept-Language on each request
 * before passing it down the chain. Because header() replaces values, any headers of these names
 * already set by the caller are overwritten.
 */
package dkc.video.services.embed;

import app.video.network.UserAgent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
    /**
     * Read once, when the class loads, and shared by every instance.
     */
    private static final String USER_AGENT = UserAgent.DEFAULT.getValue();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder adjustedReq = request.newBuilder();
        adjustedReq.header("User-Agent", UserAgentInterceptor.USER_AGENT);
        adjustedReq.header("Accept", "*/*");
        adjustedReq.header("Accept-Language", "ru-RU,ru;q=0.9,en-US;q=0.8,en;q=0.7,kk;q=0.6,tg;q=0.5");
        return chain.proceed(adjustedReq.build());
    }
}

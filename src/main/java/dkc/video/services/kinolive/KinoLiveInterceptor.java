package dkc.video.services.kinolive;

import android.text.TextUtils;

import app.video.network.UserAgent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class KinoLiveInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // A User-Agent already set by the caller, such as the browser one that search passes, is
        // left untouched.
        boolean customUserAgent = ! TextUtils.isEmpty(request.header("User-Agent"));
        Request.Builder requestBuilder = request.newBuilder()
                .addHeader("Accept", "*/*");

        if (! customUserAgent)
            requestBuilder.addHeader("User-Agent", UserAgent.DEFAULT.getValue());

        request = requestBuilder.build();

        return chain.proceed(request);
    }
}

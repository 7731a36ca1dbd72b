package app.video.network;

import android.content.Context;

import java.io.IOException;

import logging.core.ErrorLogger;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Added to every client that has the HTTP cache: notes in the log each request that ended with an
 * HTTP error, by host and status code.
 */
class Analytics implements Interceptor {

    Analytics(Context context) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!response.isSuccessful() && !response.isRedirect()) {
            ErrorLogger.info("HTTP %d %s", response.code(), chain.request().url().host());
        }
        return response;
    }
}

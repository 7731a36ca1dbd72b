/*
 * Attaches the stored X-FX-Token to API requests and logs in again when the token is missing or
 * rejected. Requests whose path contains request_token or my_ip skip the token. For the rest, a
 * 401, a 403 or a missing token triggers a synchronous login through FXVidApi; the new token is
 * saved with api.setToken and the request is resent with it.
 */
package dkc.video.services.filmix.network;

import android.text.TextUtils;

import logging.core.ErrorLogger;

import dkc.video.services.filmix.FXVidApi;
import dkc.video.services.filmix.model.vidapi.FXVidLogin;
import dkc.video.services.filmix.model.vidapi.Token;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthTokenInterceptor implements Interceptor {
    private final FXVidApi api;
    public AuthTokenInterceptor(FXVidApi api) {
        this.api = api;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        requestBuilder.header("Accept", "");
        requestBuilder.header("User-Agent", "");

        // Lower-casing makes the path checks case-insensitive.
        String urlString = request.url().encodedPath().toLowerCase();

        // token requests and ip lookups go without a token
        boolean needsToken = !(urlString.contains("request_token") || urlString.contains("my_ip"));

        if(needsToken) {
            FXVidLogin.Companion companion = FXVidLogin.Companion;
            if(!TextUtils.isEmpty(companion.getInstance().getAuthToken())) {
                requestBuilder.header("X-FX-Token", companion.getInstance().getAuthToken());
            }
        }
        Request newRequest = requestBuilder.build();
        Response response = null;
        // Without a stored token the first attempt is skipped, which leaves response null so the
        // login branch runs.
        FXVidLogin.Companion companion = FXVidLogin.Companion;
        if (!TextUtils.isEmpty(companion.getInstance().getAuthToken()))
            response = chain.proceed(newRequest);

        try {
            // For a token-free path with no stored token, response stays null and the request is
            // sent below without a token.
            if (needsToken && (response == null || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED || response.code() == HttpURLConnection.HTTP_FORBIDDEN)) {
                //login here
                retrofit2.Response<Token> resp = api.getApi()
                        .login(companion.getInstance().getKey(),
                                companion.getInstance().getToken(),
                                companion.getInstance().getEmail(),
                                companion.getInstance().getPassword())
                            .execute();
                if(resp.isSuccessful()) {
                    Token userCreds = resp.body();
                    if(userCreds != null) {
                        String accessToken = userCreds.token;
                        api.setToken(accessToken);
                        //add new auth token to the exiting request.
                        Request.Builder updatedReqBuilder = newRequest.newBuilder();
                        updatedReqBuilder.header("X-FX-Token", accessToken);

                        // The rejected response is closed before the retry so its body does not
                        // stay open.
                        if (response != null) {
                            response.close();
                            response = null;
                        }
                        response = chain.proceed(updatedReqBuilder.build());
                    }
                }
            }
        } catch (Exception e) {
            // Login failures are logged and not rethrown, and the rejected response, if any, is
            // returned as is.
            ErrorLogger.e(e);
        }

        // When nothing has been sent yet, or login failed with no first response, the request is
        // sent once here without a fresh token.
        return response == null ?
                chain.proceed(newRequest)
                : response;
    }
}

/*
 * OkHttp authenticator that answers an auth challenge by retrying the same request with the stored
 * credentials as a header. It uses Proxy-Authorization when built for a proxy or when the
 * challenge is a 407, and Authorization otherwise.
 */
package app.video.network;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class ProxyAuthenticator implements Authenticator {
    private boolean isProxy = false;

    public final String credentials;

    public ProxyAuthenticator(String credentials, boolean isProxy) {
        this.credentials = credentials;
        this.isProxy = isProxy;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {

        // Counts this response plus every earlier one; for example, three prior responses give 4.
        // A count above 5 throws, which ends a loop of rejected credentials.
        int followUpCount = 1;
        for (Response prior = response.priorResponse(); prior != null; prior = prior.priorResponse()) {
            followUpCount++;
        }
        if (followUpCount > 5) {
            throw new IOException("Too many follow-up requests: " + Integer.toString(followUpCount));
        }

        if (TextUtils.isEmpty(credentials)) {
            // Returning null tells OkHttp to stop and hand the challenge response to the caller.
            return null;
        }

        // A 407 answer always asks for the proxy header
        boolean useProxyHeader = isProxy || response.code() == 407;

        // header replaces any existing header of that name, unlike the interceptor's addHeader.
        return response
                .request()
                .newBuilder()
                .header(useProxyHeader ? "Proxy-Authorization" : "Authorization", TextUtils.isEmpty(credentials) ? "" : credentials)
                .build();
    }
}

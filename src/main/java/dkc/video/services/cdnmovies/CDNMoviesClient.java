/*
 * Configures the site's HTTP client to skip cookies and to pass requests through the user-agent
 * interceptor.
 */
package dkc.video.services.cdnmovies;

import android.content.Context;

import app.video.network.BaseApiClient;

public class CDNMoviesClient extends BaseApiClient {

    public CDNMoviesClient(Context context) {
        this.setSkipCookies(true);
        this.addInterceptor(new UserAgentInterceptor());
    }
}

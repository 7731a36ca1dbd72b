/*
 * Creates a BaseApiClient, optionally turning its cookie handling off.
 */
package app.video.network;

public class SafeHttpClient extends BaseApiClient {
    public SafeHttpClient() {
        super();
    }

    public SafeHttpClient(boolean skipCookies) {
        super();
        if(skipCookies)
            setSkipCookies(true);
    }

}

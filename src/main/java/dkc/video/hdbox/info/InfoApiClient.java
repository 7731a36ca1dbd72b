/*
 * Sets the connect timeout to 8 for the info network requests.
 */
package dkc.video.hdbox.info;

import app.video.network.SafeHttpClient;

class InfoApiClient extends SafeHttpClient {
    public InfoApiClient() {
        setConnectTimeout(8);
    }
}

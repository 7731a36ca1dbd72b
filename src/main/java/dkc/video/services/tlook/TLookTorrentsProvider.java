/*
 * Sets up the shared torrent service base for this source. When a context is given, it loads the
 * stored parse mode and the proxy flag under source id 39. The header interceptor is added whether
 * or not a context is given, and the three URL hooks all return the same address.
 */
package dkc.video.services.tlook;

import android.content.Context;

import app.settings.AppSettings;

import dkc.video.services.common.torrents.TorrentServiceBase;

public class TLookTorrentsProvider extends TorrentServiceBase {

    public TLookTorrentsProvider(Context context) {
        super(context);
        if (context != null) {
            setMode(AppSettings.getParseMode(context, 39));
            setWebProxyAllowed(AppSettings.isSourceUsingProxy(context, 39));
        }
        addInterceptor(new HeaderInterceptor());
    }

    @Override
    protected String getDefaultUrl() {
        return TLookApi.getBaseUrl();
    }

    @Override
    protected String getMirrorUrl() {
        return "https://torlook.info/";
    }

    @Override
    protected String getEmbedUrl() {
        return "https://torlook.info/";
    }
}

/*
 * Configures the shared torrent client for this tracker. With a context, it takes its parse mode
 * and web proxy setting from AppSettings under id 41 and the proxy flag from the caller. It serves
 * KinozalApi.getBaseUrl as its default, mirror and embed URL. With a null context only the base
 * class setup applies.
 */
package dkc.video.services.kinozal;

import android.content.Context;

import app.settings.AppSettings;
import dkc.video.services.common.torrents.TorrentServiceBase;

public class KinozalTorrentClient extends TorrentServiceBase {
    public KinozalTorrentClient(Context context, boolean proxiesAllowed) {
        super(context);
        if (context != null) {
            setMode(AppSettings.getParseMode(context, 41));
            setProxyAllowed(proxiesAllowed);
            setWebProxyAllowed(AppSettings.isSourceUsingProxy(context, 41));
        }
    }

    @Override
    protected String getMirrorUrl() {
        return getDefaultUrl();
    }

    @Override
    protected String getDefaultUrl() {
        return KinozalApi.getBaseUrl();
    }

    @Override
    protected String getEmbedUrl() {
        return getDefaultUrl();
    }
}

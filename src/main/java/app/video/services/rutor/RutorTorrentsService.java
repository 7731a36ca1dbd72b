/*
 * Sets up the shared torrent service base for this site from the app settings and supplies its
 * default, mirror and embed URLs.
 */
package app.video.services.rutor;

import android.content.Context;

import app.settings.AppSettings;

import dkc.video.services.common.torrents.TorrentServiceBase;

public class RutorTorrentsService extends TorrentServiceBase {

    public RutorTorrentsService(Context context, boolean allowProxy) {
        super(context);
        // With a null context the settings are skipped and the base class defaults stay.
        if (context != null) {
            setMode(AppSettings.getParseMode(context, 31));
            setProxyAllowed(allowProxy);
            setWebProxyAllowed(AppSettings.isSourceUsingProxy(context, 31));
        }
    }

    @Override
    protected String getDefaultUrl() {
        // Follows RutorApi's current base URL, so updateBaseUrl changes it too.
        return RutorApi.getBaseUrl();
    }

    @Override
    protected String getMirrorUrl() {
        return "http://rutor.lib/";
    }

    @Override
    protected String getEmbedUrl() {
        return "http://rutor.info/";
    }

}

/*
 * Builds one Retrofit client and caches it, choosing the base URL and proxy from an integer mode
 * and three allow flags. Subclasses supply the mirror, default and embed URLs. fetch returns the
 * cached client until setMode changes the mode, which drops the cache; fetchForMode does both
 * steps in one call. Mode 2 uses the mirror URL, mode 3 the Chrome proxy with the embed URL, mode
 * 4 the antizapret proxy with the embed URL, and mode 5 the embed URL wrapped by the web proxy.
 * Any other mode, or a mode whose flag is off, uses the default URL with no proxy.
 */
package dkc.video.services.common.torrents;

import android.content.Context;

import app.settings.AppSettings;
import app.video.network.ChromeProxyInterceptor;
import app.video.network.SafeHttpClient;
import dkc.video.services.webproxy.WebProxyFacade;

import java.net.Proxy;

import okhttp3.HttpUrl;

import retrofit2.Converter;
import retrofit2.Retrofit;

public abstract class TorrentServiceBase extends SafeHttpClient {
    private final Proxy antizapretProxy;

    /**
     * The allow flags are read only while a client is built. Changing them does not clear
     * cachedRetrofit, so they take effect only after the next mode change.
     */
    private boolean allowDirect = true;
    private boolean allowProxy = true;
    private boolean allowWebProxy = true;
    private Retrofit cachedRetrofit;
    /**
     * Mode 1 matches none of the branches in fetch, so a new instance builds against the default
     * URL with no proxy.
     */
    private int mode = 1;

    public TorrentServiceBase(Context context) {
        // Without a Context no cache is set up and antizapretProxy stays null, so mode 4 can never apply.
        if (context != null) {
            this.initCache(context);
            antizapretProxy = AppSettings.getAntizapretProxy(context);
        } else {
            antizapretProxy = null;
        }
    }

    /**
     * Setting the mode first means a changed mode clears the cache before fetch looks at it, while
     * the same mode reuses the client already built.
     */
    public Retrofit fetchForMode(int mode, Converter.Factory converterFactory) {
        this.setMode(mode);
        return this.fetch(converterFactory);
    }

    /**
     * The steps run in order, and later ones override earlier ones. The proxy is set or cleared
     * first, mode 4 may then replace it, mode 5 may rewrite the URL, and mode 2 replaces the URL
     * at the end.
     */
    public Retrofit fetch(Converter.Factory converterFactory) {
        if (this.cachedRetrofit != null) {
            return cachedRetrofit;
        }
        String url = getDefaultUrl();
        if (this.isDirectAllowed() && this.mode == 3) {
            this.setProxy(ChromeProxyInterceptor.createProxy());
            this.addInterceptor(new ChromeProxyInterceptor());
            url = getEmbedUrl();
        } else {
            // Clears any proxy left on the client by an earlier build in mode 3 or 4.
            this.setProxy(null);
        }

        // When antizapretProxy is null or proxies are disallowed, mode 4 falls back to the default URL with
        // no proxy.
        if (antizapretProxy != null && this.isProxyAllowed() && this.mode == 4) {
            this.setProxy(antizapretProxy);
            url = getEmbedUrl();
        }

        if (this.isWebProxyAllowed() && this.mode == 5) {
            // If the embed URL does not parse, or the web proxy returns null, url stays at the
            // default URL and no proxy is set.
            HttpUrl httpUrl = HttpUrl.parse(getEmbedUrl());
            if (httpUrl != null) {
                httpUrl = WebProxyFacade.wrapWithProxy(httpUrl.toString());
                if (httpUrl != null) {
                    url = httpUrl.toString();
                }
            }
        }
        // Mode 2 takes the mirror URL and ignores whatever url was worked out above.
        String baseUrl = this.mode == 2 ? getMirrorUrl() : url;
        this.cachedRetrofit = this.buildRetrofit(baseUrl, converterFactory, 2);
        return this.cachedRetrofit;
    }

    public int getMode() {
        return mode;
    }

    protected abstract String getMirrorUrl();

    protected abstract String getDefaultUrl();

    protected abstract String getEmbedUrl();

    public boolean isProxyAllowed() {
        return this.allowProxy;
    }

    public boolean isDirectAllowed() {
        return this.allowDirect;
    }

    public boolean isWebProxyAllowed() {
        return this.allowWebProxy;
    }

    public void setProxyAllowed(boolean allowProxy) {
        this.allowProxy = allowProxy;
    }

    public void setWebProxyAllowed(boolean allowWebProxy) {
        this.allowWebProxy = allowWebProxy;
    }

    /**
     * The cache is dropped only when the value actually changes, so calling this with the current
     * mode keeps the existing client.
     */
    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            this.cachedRetrofit = null;
        }
    }
}

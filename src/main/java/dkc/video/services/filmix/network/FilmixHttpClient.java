/*
 * Creates Retrofit services for the site, using the given base URL or else the site URL. With
 * cache set, instances share one static OkHttpClient that is built on the first buildClient call
 * and dropped when the proxy mode changes or resetSharedClient is called. Every instance also adds
 * a RefererInterceptor.
 */
package dkc.video.services.filmix.network;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppSettings;

import com.peldavel.conf.AppConfig;

import app.video.network.BaseApiClient;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.filmix.converters.FilmixConverterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class FilmixHttpClient extends BaseApiClient {
    private String baseUrl = null;
    private static OkHttpClient sharedClient;
    /**
     * Holds the mode the shared client was built for; it starts at 0, which matches a client
     * without the proxy.
     */
    private static int sharedClientMode;
    private boolean cacheClient = false;

    public FilmixHttpClient(Context context) {
        this(context, false);
    }

    public static void resetSharedClient() {
        sharedClient = null;
    }

    public Retrofit createSearchService() {
        return buildRetrofit(
                !TextUtils.isEmpty(baseUrl) ? baseUrl : FilmixUtils.getSiteUrl(),
                new FilmixConverterFactory(),
                2);
    }

    public Retrofit createDefaultService() {
        return createService(true);
    }

    public Retrofit createService(boolean async) {
        return createRetrofit(!TextUtils.isEmpty(baseUrl) ? baseUrl : FilmixUtils.getSiteUrl(), async ? 2 : 1);
    }

    @Override
    public OkHttpClient buildClient() {
        if (!cacheClient) return super.buildClient();
        if (sharedClient == null)
            sharedClient = super.buildClient();
        return sharedClient;
    }

    public FilmixHttpClient(Context context, boolean cache) {
        // The proxy flag comes from app config and defaults to false.
        this(context, null, AppConfig.getBoolean(context, "FX_AZPXY_USE", Boolean.FALSE), cache);
    }

    public FilmixHttpClient(Context context, String baseUrl, boolean antizapret, boolean cache) {
        super();
        if (!TextUtils.isEmpty(baseUrl)) this.baseUrl = baseUrl;
        cacheClient = cache;
        int mode = 0;
        setConnectTimeout(6);
        if (context != null && antizapret) {
            mode = 2;
            setProxy(AppSettings.getAntizapretProxy(context));
        }

        // the shared client is rebuilt when the proxy mode changes
        if (cache && mode != sharedClientMode) {
            sharedClientMode = mode;
            sharedClient = null;
        }

        // Uses the constructor argument, so a null or empty base URL makes the interceptor fall
        // back to the site URL as referer.
        this.addInterceptor(new RefererInterceptor(baseUrl));
    }
}

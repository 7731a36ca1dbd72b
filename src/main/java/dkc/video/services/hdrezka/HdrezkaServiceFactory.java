/*
 * Sets up an API client with a 6 connect timeout, an optional proxy from app settings, a cache, a
 * user-agent interceptor and a retry network interceptor. It builds Retrofit instances against
 * either an override base URL or the default from HdrezkaApi. OkHttp clients can be shared by all
 * instances through a static field. A static mode records whether that client was built with a
 * proxy (2) or without one (0), and constructing a shared factory with a different mode clears it,
 * so the next buildClient rebuilds.
 */
package dkc.video.services.hdrezka;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppSettings;
import com.peldavel.conf.AppConfig;
import app.video.network.BaseApiClient;
import dkc.video.services.hdrezka.converters.HdrezkaConverterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class HdrezkaServiceFactory extends BaseApiClient {

    /**
     * One client shared across every instance created with sharedClient true. It is reset by
     * clearSharedClient or by a change of mode.
     */
    private static OkHttpClient sharedHttpClient;
    private static int sharedClientMode = 0;
    private boolean useSharedClient = false;
    private String baseUrlOverride = null;

    public HdrezkaServiceFactory(Context context) {
        this(context, true);
    }

    public HdrezkaServiceFactory(Context context, boolean sharedClient) {
        // Proxy use comes from the AppConfig key "HZ_AZPXY_USE" and defaults to false.
        this(context, null, AppConfig.getBoolean(context, "HZ_AZPXY_USE", Boolean.FALSE), sharedClient);
    }

    public HdrezkaServiceFactory(Context context, String baseUrl, boolean useProxy, boolean sharedClient) {
        super();
        if (!TextUtils.isEmpty(baseUrl)) {
            this.baseUrlOverride = baseUrl;
        }
        setConnectTimeout(6);
        useSharedClient = sharedClient;
        // The mode stays 0 without a context even when useProxy is true, because the proxy is
        // applied only inside the context branch.
        int clientMode = 0;
        if (context != null) {
            if (useProxy) {
                setProxy(AppSettings.getAntizapretProxy(context));
                clientMode = 2;
            }
            initCache(context);
        }
        // Drop the shared client when the proxy mode changes
        if (sharedClient && clientMode != sharedClientMode) {
            sharedClientMode = clientMode;
            sharedHttpClient = null;
        }
        // Every client built by this factory sends requests through UserAgentInterceptor.
        addInterceptor(new UserAgentInterceptor());
    }

    public static void clearSharedClient() {
        sharedHttpClient = null;
    }

    public Retrofit createDefaultService() {
        return createService(true);
    }

    public Retrofit createService(boolean async) {
        // The override URL wins over the default base URL. async selects 2, otherwise 1.
        return buildRetrofit(
                TextUtils.isEmpty(baseUrlOverride) ? HdrezkaApi.getBaseUrl() : baseUrlOverride
                , new HdrezkaConverterFactory()
                , async ? 2 : 1);
    }

    public Retrofit createAltService() {
        // Same base-URL choice as createService, but it goes through createRetrofit with mode 2
        // and without the custom converter factory.
        return createRetrofit(TextUtils.isEmpty(baseUrlOverride) ? HdrezkaApi.getBaseUrl() : baseUrlOverride, 2);
    }

    @Override
    protected OkHttpClient.Builder applyAuthHeader(OkHttpClient.Builder builder) {
        super.applyAuthHeader(builder);
        // RetryInterceptor is added as a network interceptor after whatever the base method adds.
        builder.addNetworkInterceptor(new RetryInterceptor());
        return builder;
    }

    @Override
    public OkHttpClient buildClient() {
        // Non-shared factories build a fresh client on each call. Shared ones build a client once
        // and return it until it is cleared.
        if (!useSharedClient)
            return super.buildClient();

        if (sharedHttpClient == null) {
            sharedHttpClient = super.buildClient();
        }
        return sharedHttpClient;
    }
}

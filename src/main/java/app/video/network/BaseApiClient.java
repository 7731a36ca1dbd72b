/*
 * Builds OkHttp clients and Retrofit instances for subclasses by combining per-instance settings
 * with process-wide static state. The per-instance settings are timeouts, redirects, retry, cookie
 * skipping, interceptors and proxy. The static state is one lazily created HybridDns, one shared
 * disk cache and one cookie jar. buildClient starts from createBuilder and then adds DNS,
 * timeouts, cache, interceptors, cookies, proxy and retry. buildRetrofit wraps that client with a
 * base URL, a converter and an optional RxJava2 call adapter. Static setup such as configureDns,
 * initPersistentCookieJar and initCache should run before clients are built, because each client
 * keeps the cache and cookie jar that existed when it was built.
 */
package app.video.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import okhttp3.internal.Util;
import okhttp3.internal.platform.Platform;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import timber.log.Timber;

public abstract class BaseApiClient {

    /**
     * These two values are pushed into the HybridDns both when it is first created and on every
     * configureDns call, so settings made before first use are not lost.
     */
    private static boolean dohEnabled = false;
    private static Map<String, String> customHosts = new HashMap<>();
    private static HybridDns hybridDns = null;
    /**
     * Only used when redirects are followed; newBuilder derives from this client, so those clients
     * share its connection pool and dispatcher.
     */
    private static OkHttpClient baseClient = new OkHttpClient();
    /**
     * Null until some instance calls initCache; buildClient attaches the cache only when it exists
     * at build time.
     */
    private static Cache httpCache = null;
    /**
     * All three timeouts are in seconds and replace the 5-second default that createBuilder sets.
     */
    private int connectTimeout = 5;
    private int writeTimeout = 5;
    private int readTimeout = 5;
    /**
     * Besides OkHttp's retry flag, this also decides whether buildClient adds the logging
     * interceptor.
     */
    private boolean retryOnConnectionFailure = true;
    private boolean followRedirects = true;
    /**
     * When true, buildClient attaches neither the cookie jar nor the HTTP cache.
     */
    private boolean skipCookies = false;
    /**
     * Added to each built client in insertion order, after any proxy-auth interceptor; initCache
     * appends to this list every time it runs.
     */
    private List<Interceptor> interceptors = new ArrayList<>();
    protected Proxy proxy = null;
    private String proxyAuth = null;
    /**
     * Set to a persistent jar by initPersistentCookieJar, or lazily to an in-memory jar by
     * getOrCreateCookieJar if nothing set it first.
     */
    private static CookieJar cookieJar;

    static {
        // Builds a TLS spec whose result is not kept
        ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS);
        specBuilder.tlsVersions(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0);
        specBuilder.allEnabledCipherSuites();
        specBuilder.cipherSuites(CipherSuite.TLS_AES_128_GCM_SHA256, CipherSuite.TLS_AES_256_GCM_SHA384, CipherSuite.TLS_CHACHA20_POLY1305_SHA256, CipherSuite.TLS_AES_128_CCM_SHA256, CipherSuite.TLS_AES_128_CCM_8_SHA256,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA, CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_3DES_EDE_CBC_SHA, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA);
        specBuilder.build();
    }

    /**
     * The map reference is stored as given and forwarded to the DNS; the DNS cache is cleared only
     * when clearCache is true.
     */
    public static void configureDns(Map<String, String> customHosts, boolean enableDoh, boolean clearCache) {
        dohEnabled = enableDoh;
        BaseApiClient.customHosts = customHosts;
        getHybridDns().setDohEnabled(dohEnabled);
        getHybridDns().setCustomHosts(BaseApiClient.customHosts);
        if (clearCache) {
            getHybridDns().clearCache();
        }
    }

    public static OkHttpClient.Builder addLoggingInterceptor(OkHttpClient.Builder builder) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Credentials are kept out of the log
                if (message != null) {
                    // Lowercasing with Locale.ROOT keeps the prefix match independent of the
                    // device locale.
                    String lower = message.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("authorization:") || lower.startsWith("proxy-authorization:")) {
                        // The prefix is cut from the original message, so its case is kept:
                        // "Authorization: Bearer x" becomes "Authorization:" followed by the mask.
                        message = message.substring(0, message.indexOf(':') + 1) + " ██";
                    }
                }
                Timber.tag("OkHttp").d(message);
            }
        });
        // BODY level logs headers and full request and response bodies, all at Timber debug level.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(httpLoggingInterceptor);

        return builder;
    }

    public static OkHttpClient.Builder setTimeout(OkHttpClient.Builder builder, int totalTimeoutInSeconds) {
        // Uses one value for connect, read and write.
        return setTimeouts(builder, totalTimeoutInSeconds, totalTimeoutInSeconds, totalTimeoutInSeconds);
    }

    /**
     * The parameter order is connect, read, write, which differs from the order of the setter
     * calls below.
     */
    public static OkHttpClient.Builder setTimeouts(OkHttpClient.Builder builder, int connectTimeoutInSeconds, int readTimeoutInSeconds, int writeTimeoutInSeconds) {
        builder.connectTimeout(connectTimeoutInSeconds, TimeUnit.SECONDS);
        builder.writeTimeout(writeTimeoutInSeconds, TimeUnit.SECONDS);
        builder.writeTimeout(writeTimeoutInSeconds, TimeUnit.SECONDS);
        builder.readTimeout(readTimeoutInSeconds
                , TimeUnit.SECONDS);
        return builder;
    }

    /**
     * Locks on BaseApiClient.class, the same lock initCache uses when creating the cache. A
     * failure from evictAll is only logged.
     */
    public synchronized static void clearHttpCache() {
        if (httpCache != null) {
            try {
                httpCache.evictAll();
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Clears the in-memory jar, wipes the persisted store, then builds a fresh jar for clients
     * built afterwards. The cast requires cookieJar to already be a PersistentCookieJar, as set by
     * initPersistentCookieJar.
     */
    public static void clearCookies(Context context) {
        ((PersistentCookieJar) BaseApiClient.cookieJar).clear();
        new SharedPrefsCookiePersistor(context).clear();

        BaseApiClient.initPersistentCookieJar(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one jar.
     */
    private static synchronized CookieJar getOrCreateCookieJar() {
        if (cookieJar == null) {
            cookieJar = createCookieJar();
        }
        return cookieJar;
    }

    /**
     * Returns null when the URL cannot be parsed and an empty string when no cookies match. For
     * example, cookies a=1 and b=2 give "a=1; b=2".
     */
    public static String getCookieHeader(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);

        if (null == httpUrl) {
            return null;
        }

        List<Cookie> cookies = getOrCreateCookieJar().loadForRequest(httpUrl);
        StringBuilder sb = new StringBuilder();

        if (null != cookies) {
            for (Cookie cookie : cookies) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(String.format("%s=%s", cookie.name(), cookie.value()));
            }
        }

        return sb.toString();
    }

    /**
     * Creates the DNS on first use and seeds it with whatever configureDns has stored so far.
     */
    private static HybridDns getHybridDns() {
        if (hybridDns == null) {
            hybridDns = new HybridDns();
            hybridDns.setDohEnabled(BaseApiClient.dohEnabled);
            hybridDns.setCustomHosts(BaseApiClient.customHosts);
        }
        return hybridDns;
    }

    /**
     * An in-memory java.net CookieManager that accepts every cookie; nothing here is written to
     * disk.
     */
    protected static JavaNetCookieJar createCookieJar() {
        CookieManager cm = new CookieManager();
        cm.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        return new JavaNetCookieJar(cm);
    }

    /**
     * Following redirects derives from baseClient; otherwise a fresh builder is made with
     * redirects turned off. The 5-second timeout is overwritten later by buildClient.
     */
    static OkHttpClient.Builder createBuilder(boolean isFollowRedirects) {
        OkHttpClient.Builder builder;
        if (isFollowRedirects) {
            builder = baseClient.newBuilder();
        } else {
            builder = new OkHttpClient.Builder();
            builder.followRedirects(false);
        }
        BaseApiClient.setTimeout(builder, 5);
        // Enables TLS 1.2 by hand on API levels below 22
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sslContext = SSLContext.getInstance(TlsVersion.TLS_1_2.javaName());
                if (sslContext != null) {
                    // The same platform trust manager is given to both the context and the
                    // builder, so certificate checks match the platform default.
                    X509TrustManager x509TrustManager = Util.platformTrustManager();
                    sslContext.init(null, new TrustManager[]{x509TrustManager}, null);
                    sslContext.createSSLEngine();
                    Tls12SocketFactory NoSSLv3Factory = new Tls12SocketFactory(sslContext.getSocketFactory());
                    Platform.get().configureSslSocketFactory(NoSSLv3Factory);
                    builder.sslSocketFactory(NoSSLv3Factory, x509TrustManager);
                }
            } catch (Exception exception) {
                Timber.e(exception);
            }

            // MODERN_TLS is widened to every TLS version and cipher suite the socket has enabled.
            ConnectionSpec.Builder tlsSpecBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
            tlsSpecBuilder.allEnabledTlsVersions();
            tlsSpecBuilder.allEnabledCipherSuites();
            ConnectionSpec cs = tlsSpecBuilder.build();

            builder.connectionSpecs(Util.immutableList(new ConnectionSpec[]{ConnectionSpec.CLEARTEXT, cs}));
        }

        return builder;
    }

    /**
     * Removes every non-String entry from the "CookiePersistence" preferences file before building
     * the persistent jar.
     */
    public static void initPersistentCookieJar(Context context) {
        SharedPreferences sp = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
        if (sp != null) {
            List<String> bKeys = new ArrayList<>();
            for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
                if (!(entry.getValue() instanceof String)) {
                    bKeys.add(entry.getKey());
                }
            }

            if (bKeys.size() > 0) {
                SharedPreferences.Editor editor = sp.edit();
                for (String key : bKeys) {
                    editor.remove(key);
                }
                editor.apply();
            }
        }

        // Replaces the static jar; clients built earlier keep the jar they were given.
        BaseApiClient.cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
    }

    public int getReadTimeout() {
        return this.readTimeout;
    }

    public void setReadTimeout(int timeout) {
        this.readTimeout = timeout;
    }

    /**
     * Protected so that a subclass can supply a different jar to buildClient.
     */
    protected CookieJar getCookieJar() {
        return getOrCreateCookieJar();
    }

    /**
     * Uses Gson for bodies; adapter follows the same codes as buildRetrofit.
     */
    public Retrofit createRetrofit(String url, int adapter) {
        return buildRetrofit(url, GsonConverterFactory.create(), adapter);
    }

    public int getWriteTimeout() {
        return this.writeTimeout;
    }

    public void setWriteTimeout(int timeout) {
        this.writeTimeout = timeout;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    /**
     * Also overwrites read and write, so call it first. For example, setConnectTimeout(10)
     * followed by setReadTimeout(30) gives connect 10, read 30, write 10.
     */
    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
        this.setWriteTimeout(timeout);
        this.setReadTimeout(timeout);
    }

    /**
     * Adds application interceptors, which run in the order added: first the proxy header (only
     * with a non-empty proxyAuth and a proxy set), then the instance list.
     */
    protected OkHttpClient.Builder applyAuthHeader(OkHttpClient.Builder builder) {
        if (!TextUtils.isEmpty(this.proxyAuth) && this.proxy != null) {
            builder.addInterceptor(new ProxyAuthInterceptor(this.proxyAuth));
        }

        for (Interceptor interceptor : this.interceptors) {
            builder.addInterceptor(interceptor);
        }

        return builder;
    }

    public boolean isSkipCookies() {
        return this.skipCookies;
    }

    public void setSkipCookies(boolean skipCookies) {
        this.skipCookies = skipCookies;
    }

    public boolean isFollowRedirects() {
        return this.followRedirects;
    }

    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    public boolean isRetryOnConnectionFailure() {
        return this.retryOnConnectionFailure;
    }

    public void setRetryOnConnectionFailure(boolean retryOnConnectionFailure) {
        this.retryOnConnectionFailure = retryOnConnectionFailure;
    }

    /**
     * The class lock makes the cache a single process-wide instance of 52428800 bytes (50 MiB) in
     * the app cache directory.
     */
    protected synchronized void initCache(Context context) {
        synchronized (BaseApiClient.class) {
            if (httpCache == null) {
                httpCache = new Cache(context.getCacheDir(), 52428800L);
            }
        }
        // Runs on every call, so calling initCache twice on the same instance adds two Analytics
        // interceptors.
        addInterceptor(new Analytics(context));
    }

    public void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    public Retrofit buildRetrofit(String url, Converter.Factory converterFactory, int adapter) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.endsWith("/")) {
                url += "/";
            }
        }

        OkHttpClient client = this.buildClient();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(url);
        builder.client(client);
        if (converterFactory != null) {
            builder.addConverterFactory(converterFactory);
        }

        // Adapter code 1 adds the synchronous RxJava2 adapter and 2 the async one; any other value
        // adds none, leaving Retrofit's default Call.
        if (adapter == 1) {
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        } else if (adapter == 2) {
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync());
        }
        return builder.build();
    }

    public OkHttpClient buildClient() {
        OkHttpClient.Builder builder = BaseApiClient.createBuilder(this.isFollowRedirects());
        builder.dns(getHybridDns());
        setTimeouts(builder, this.getConnectTimeout(), this.getReadTimeout(), this.getWriteTimeout());
        // Ties the cache to the cookie flag: skipCookies turns off both.
        if (httpCache != null && !this.isSkipCookies()) {
            builder.cache(httpCache);
        }
        builder = applyAuthHeader(builder);
        if (!this.isSkipCookies()) {
            builder.cookieJar(this.getCookieJar());
        }

        if (proxy != null) {
            builder.proxy(this.proxy);

            if (!TextUtils.isEmpty(this.proxyAuth)) {
                // The proxy authenticator answers proxy challenges, while the second one answers
                // origin challenges with Authorization unless the response is a 407.
                builder.proxyAuthenticator(new ProxyAuthenticator(this.proxyAuth, true));
                builder.authenticator(new ProxyAuthenticator(this.proxyAuth, false));
            }
        }

        builder.retryOnConnectionFailure(this.isRetryOnConnectionFailure());
        // The logging interceptor is added only when retry on connection failure is on.
        if (this.isRetryOnConnectionFailure()) {
            addLoggingInterceptor(builder);
        }

        return builder.build();
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }
}

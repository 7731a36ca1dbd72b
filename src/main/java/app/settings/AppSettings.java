/*
 * Resolves network endpoints and per-source options from values stored through AppConfig.
 * Per-source base URLs live under keys "app_url_<name>", per-source flags under keys suffixed with
 * the numeric source id, and the HTTP proxy comes from a "host:port" setting. selectUrl and
 * getRegionalUrl first take the configured URL for a name; when country_code is "ru" and
 * pref_antizapret_auto is on, a URL configured under the proxy name wins. initServices lets each
 * service read its own host settings and also overwrites the shared static infoUrl, so readers see
 * the default until it has run.
 */
package app.settings;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.cache.CdnConfig;

import com.peldavel.conf.AppConfig;

import dkc.video.info.SInfo;
import app.video.network.BaseApiClient;
import app.video.network.HashUtils;
import dkc.video.services.alloha.AllohaService;
import dkc.video.services.ashdi.AshdiService;
import dkc.video.services.bazon.BazonService;
import dkc.video.services.bigfilm.BigFilmService;
import dkc.video.services.embed.hosts.EmbedHosts;
import dkc.video.services.embed.protonvideo.ProtonVideo;
import dkc.video.services.fasttorr.FastApi;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.filmozavr.FilmozavrService;
import dkc.video.services.hdrezka.HdrezkaApi;
import dkc.video.services.hdvbl.HdvblService;
import dkc.video.services.kinolive.KinoLiveService;
import dkc.video.services.kodik.KodikService;
import dkc.video.services.lookbase.LookbaseService;
import dkc.video.services.namba.NambaMoviesService;
import app.video.services.rutor.RutorApi;
import dkc.video.services.simpsonsua.SimpsonsApi;
import dkc.video.services.tortuga.TortugaApi;
import dkc.video.services.tparserm.TparserMApi;
import dkc.video.services.uakinoclub.UAKinoApi;
import dkc.video.services.ustore.UstoreService;
import dkc.video.services.videocdn.VideoCDNService;
import dkc.video.services.videoframe.VideoFrameApi;
import dkc.video.services.webproxy.WebProxyFacade;
import dkc.video.services.yohoho.YohohoApi;
import dkc.video.services.zombie.ZombieService;
import dkc.video.services.zona.ZonaApi;

import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.HttpUrl;

public class AppSettings {
    /**
     * Computed once at class load: HashUtils.decode on the stored string, then three
     * single-character replacements; getApiBaseUrl is its only reader here.
     */
    private static final String apiHost;

    static {
        String host = "bHNwQGFibDFhc2xAcnU=";
        apiHost = HashUtils.decode(host)
                .replace("@", ".")
                .replace("1", "7")
                .replace("a", "d");
    }

    /**
     * Public and mutable; initServices replaces it, so code that reads it earlier gets this
     * default.
     */
    public static String infoUrl = "https://info.kinopoisk.ru/";

    /**
     * True only if the context is non-null, sourceId is positive, antizapret auto is on and the
     * flag "SRC_USE_WPROXY_<id>" is set (default false); sourceId 15 reads "SRC_USE_WPROXY_15".
     */
    public static boolean isSourceUsingProxy(Context context, int sourceId) {
        if (context == null || sourceId <= 0) return false;
        if (!isAntizapretAuto(context)) return false;
        return AppConfig.getBoolean(context, "SRC_USE_WPROXY_" + Integer.toString(sourceId), false);
    }

    /**
     * An unset key counts as enabled, so the proxy logic in this class is active by default.
     */
    public static boolean isAntizapretAuto(Context context) {
        return AppConfig.getBoolean(context, "pref_antizapret_auto", true);
    }

    /**
     * An empty setting gives null, and so does any value that parseProxy rejects.
     */
    public static Proxy getAntizapretProxy(Context context) {
        String url = AppConfig.getString(context, "app_url_pxy_anizapret", "");
        if (!TextUtils.isEmpty(url))
            return parseProxy(url, Proxy.Type.HTTP);
        return null;
    }

    /**
     * Only values starting with "http" are parsed, and HttpUrl.parse yields null for malformed
     * text, so callers must handle null.
     */
    public static HttpUrl getSourceUrl(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) return null;
        String url = AppConfig.getString(context, "app_url_" + name, "");
        if (!TextUtils.isEmpty(url) && url.startsWith("http"))
            return HttpUrl.parse(url);
        return null;
    }

    // For Russian users with automatic antizapret enabled, the proxied source url is preferred
    public static HttpUrl selectUrl(Context context, HttpUrl defaultUrl, String name, String proxyName) {
        if (context == null) return defaultUrl;
        HttpUrl sourceUrl = getSourceUrl(context, name);
        if (sourceUrl != null) {
            String countryCode = getCountryCode(context);
            if ("ru".equalsIgnoreCase(countryCode) && isAntizapretAuto(context)) {
                HttpUrl url = getSourceUrl(context, proxyName);
                if (url != null) return url;
            }
            return sourceUrl;
        } else
            return defaultUrl;
    }

    public static String getSourceUrlString(Context context, String name) {
        HttpUrl url = AppSettings.getSourceUrl(context, name);
        if (url != null) return url.host();
        return "";
    }

    public static String getSourceUrlOrDefault(Context context, String sourceName, String defaultUrl) {
        String url = getSourceUrlString(context, sourceName);
        return TextUtils.isEmpty(url) ? defaultUrl : url;
    }

    /**
     * Works on hosts rather than HttpUrl; the proxy host replaces the name's host only when
     * configured, otherwise the name's host or defaultUrl stays.
     */
    public static String getRegionalUrl(Context context, String defaultUrl, String name, String proxyName) {
        if (context == null) return defaultUrl;
        String url = AppSettings.getSourceUrlOrDefault(context, name, defaultUrl);
        // The value is empty only if defaultUrl was empty too, and then defaultUrl is returned
        // unchanged.
        if (!TextUtils.isEmpty(url)) {
            String countryCode = getCountryCode(context);
            if ("ru".equalsIgnoreCase(countryCode) && AppSettings.isAntizapretAuto(context))
                url = getSourceUrlOrDefault(context, proxyName, url);
        } else
            url = defaultUrl;
        return url;
    }

    /**
     * Null only for a null context; an unset code gives "", which never matches "ru".
     */
    public static String getCountryCode(Context context) {
        return context == null ? null : AppConfig.getString(context, "country_code", "");
    }

    // Expects "host:port"
    public static Proxy parseProxy(String proxy, Proxy.Type type) {
        if (TextUtils.isEmpty(proxy)) return null;
        String[] w = proxy.split(":");
        return (w.length == 2 && !TextUtils.isEmpty(w[1]) && TextUtils.isDigitsOnly(w[1])) ?
                new Proxy(type, InetSocketAddress.createUnresolved(w[0], Integer.parseInt(w[1]))) : null;
    }

    public static int getParseMode(Context context, int sourceId) {
        // Invalid input gives 0; a stored mode defaults to 1, and setParseMode writes the same
        // key.
        if (context == null || sourceId <= 0) return 0;
        return AppConfig.getInt(context, "SRC_TPARSE_MODE_" + Integer.toString(sourceId), 1);
    }

    public static String getApiBaseUrl() {
        return String.format("https://%s/", apiHost);
    }

    public static void setParseMode(Context context, int sourceId, int mode) {
        if (context == null || sourceId <= 0) return;
        AppConfig.putInt(context, "SRC_TPARSE_MODE_" + Integer.toString(sourceId), mode);
    }

    public static void configureDns(Context context, boolean appUseProxy) {
        // CdnConfig.load runs first so getCdns sees the stored list; DNS over HTTPS needs both
        // flags, and the user preference defaults to on from API 21.
        CdnConfig.load(context);
        boolean useDns = AppConfig.getBoolean(context, "APP_DNSOHS", true) && AppConfig.getBoolean(context, "pref_dnsoverhttps", Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        BaseApiClient.configureDns(CdnConfig.getCdns(), useDns, appUseProxy);
    }

    public static void initServices(Context context) {
        WebProxyFacade.init(context);
        FilmixUtils.init(context);
        HdrezkaApi.init(context);
        RutorApi.updateBaseUrl(context);
        FastApi.initHost(context);
        YohohoApi.initHost(context);
        TparserMApi.initBaseUrl(context);
        UAKinoApi.initHost(context);
        KodikService.init(context);
        VideoFrameApi.initHost(context);
        ZombieService.updateHosts(context);
        HdvblService.initHost(context);
        BazonService.init(context);
        NambaMoviesService.loadDomain(context);
        AllohaService.init(context);
        VideoCDNService.init(context);
        UstoreService.init(context);
        KinoLiveService.updateHost(context);
        BigFilmService.init(context);
        ZonaApi.init(context);
        EmbedHosts.initBaseUrl(context);
        ProtonVideo.updateBaseUrl(context);
        TortugaApi.updateDomain(context);
        AshdiService.init(context);
        SimpsonsApi.initBaseUrl(context);
        LookbaseService.initToken(context);
        FilmozavrService.initHost(context);
        // A decrypted value starting with "http" gets a trailing slash; anything else falls back
        // to the default info URL.
        String infoUrlPref = SInfo.decryptWithNewline(context, AppConfig.getString(context, "app_rest_ai", ""));
        String infoUrl = (infoUrlPref.startsWith("http") ? infoUrlPref + "/" : "https://info.kinopoisk.ru/");
        // Replaces every "z." anywhere in the URL, not just in the first label.
        AppSettings.infoUrl = infoUrl.replace("z.", "s.");
    }
}

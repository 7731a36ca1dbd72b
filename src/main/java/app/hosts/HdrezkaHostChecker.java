/*
 * Chooses a reachable HDrezka mirror. The constructor builds the candidate list from remote
 * config, an optional custom preference and a fixed router host, and fixes a fallback base URL.
 * findAvailableHost probes the list in order, first directly and then through the proxy, and emits
 * the first mirror found, or an unreachable result for the base URL. Outside auto mode it returns
 * the base URL as reachable without probing.
 */
package app.hosts;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.util.AppSettings;
import com.peldavel.conf.AppConfig;

import dkc.video.services.VideoUtils;
import dkc.video.services.hdrezka.HdrezkaApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import logging.core.ErrorLogger;

import okhttp3.HttpUrl;


public class HdrezkaHostChecker {
    private WeakReference<Context> contextRef;
    private final HttpUrl baseUrl;
    private List<HttpUrl> hosts = new ArrayList<>();

    public HdrezkaHostChecker(Context context) {
        this.contextRef = new WeakReference<>(context);
        // Base URL order: this default, then the saved source URL, then the first configured host.
        // Hosts added later never become the base URL.
        HttpUrl url = HttpUrl.parse("https://rezka.ag");

        HttpUrl savedUrl = app.settings.AppSettings.getSourceUrl(context, "hdrezka");
        if (savedUrl != null) {
            url = savedUrl;
        }

        String list = AppConfig.getString(context, "app_url_hdrezka_hosts", "");
        HttpUrl parsed;

        if (!TextUtils.isEmpty(list)) {
            for (String data : list.split(",")) {
                if (!TextUtils.isEmpty(data)) {
                    parsed = HttpUrl.parse(data);
                    if (parsed != null) {
                        hosts.add(parsed);
                    }
                }
            }
        }

        if (hosts.size() > 0) {
            url = hosts.get(0);
        }

        // A custom host from the preferences is checked first
        if (AppSettings.isAntizapretAuto(contextRef.get())) {
            list = AppConfig.getString(context, "pref_custom_rezka", "");

            if (!TextUtils.isEmpty(list)) {
                parsed = HttpUrl.parse(VideoUtils.normalizeUrl(list));
                if (parsed != null) {
                    // The custom host is cut to scheme and host and put first, so it is probed
                    // before the configured hosts.
                    hosts.add(0, HttpUrl.parse(String.format("%s://%s/", parsed.scheme(), parsed.host())));
                }
            }
        }

        // Appended unconditionally, so the list is never empty and this host is the last candidate
        // of each pass.
        hosts.add(HttpUrl.parse("http://hdrezka-router.com/"));

        this.baseUrl = url;
    }


    // Proxied checks run only when a proxy is configured and enabled for this source
    private Observable<HostResult> probeHosts(final boolean useProxy) {
        if (useProxy) {
            if (TextUtils.isEmpty(AppConfig.getString(contextRef.get(), "app_url_pxy_anizapret", ""))){
                return Observable.empty();
            }
            if (AppConfig.getInt(contextRef.get(), "SRC_USE_AZPROXY_" + Integer.toString(40), 0) <= 0) {
                return Observable.empty();
            }
        }
        return Observable.fromIterable(hosts).concatMap(new Function<HttpUrl, ObservableSource<HostResult>>() {
            @Override
            public ObservableSource<HostResult> apply(final HttpUrl url) throws Exception {
                // On success the result carries the URL that checkMirror emits, which the inner
                // parameter shadows, not necessarily the probed one. When checkMirror completes
                // empty, the probed URL is reported unreachable.
                return HdrezkaApi.checkMirror(contextRef.get(), url, useProxy)
                    .map(new Function<HttpUrl, HostResult>() {
                        @Override
                        public HostResult apply(HttpUrl url) throws Exception {
                            return new HostResult(url, true, useProxy);
                        }
                    })
                        .defaultIfEmpty(new HostResult(url, false, useProxy));
            }
        });
    }

    public Single<HostResult> findAvailableHost() {
        if (!AppSettings.isAntizapretAuto(contextRef.get())) {
            return Single.just(new HostResult(baseUrl, true));
        }

        // Checks run one at a time and stop at the first reachable mirror. An error from any check
        // ends the search and reaches the subscriber without being logged here.
        return probeHosts(false)
                .concatWith(probeHosts(true))
                .filter(new Predicate<HostResult>() {
                    @Override
                    public boolean test(HostResult hostResult) throws Exception {
                        ErrorLogger.info("RZ Host check %s = %s", hostResult.getUrl(), Boolean.toString(hostResult.isReachable()));
                        return hostResult.isReachable();
                    }
                })
                .first(new HostResult(baseUrl));
    }

    public HttpUrl getBaseUrl() {
        return baseUrl;
    }

}

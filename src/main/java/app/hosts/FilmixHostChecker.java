/*
 * Chooses a reachable Filmix host. The constructor gathers candidate hosts from remote config, an
 * optional custom preference and the saved pro URL, and fixes a fallback base URL.
 * findAvailableHost probes the candidates in list order, first directly and then through the
 * proxy, and emits the first reachable one, or an unreachable result for the base URL if none is
 * reachable. Outside auto mode it skips probing and returns the base URL as reachable.
 */
package app.hosts;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.film.FilmixSource;
import com.minovex.fs.util.AppSettings;
import com.peldavel.conf.AppConfig;

import dkc.video.services.VideoUtils;
import dkc.video.services.filmix.FilmixClient;
import dkc.video.services.filmix.model.Status;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import logging.core.ErrorLogger;

import okhttp3.HttpUrl;


public class FilmixHostChecker {
    /**
     * Held weakly so the checker does not keep the context alive; later reads get null once the
     * context is collected.
     */
    private WeakReference<Context> contextRef;
    private final HttpUrl baseUrl;
    private List<HttpUrl> hosts = new ArrayList<>();

    public FilmixHostChecker(Context context) {
        this.contextRef = new WeakReference<>(context);
        // The base URL starts at this default, is replaced by the saved source URL when present,
        // then by the first configured host, so the last of these that exists wins.
        HttpUrl url = HttpUrl.parse("https://filmix.ac");

        HttpUrl savedUrl = app.settings.AppSettings.getSourceUrl(context, "filmix");
        if (savedUrl != null) {
            url = savedUrl;
        }

        String list = AppConfig.getString(context, "app_url_filmix_hosts", "");
        HttpUrl parsed;
        if (!TextUtils.isEmpty(list)) {
            // Empty or unparseable entries of the comma-separated list are skipped rather than
            // failing the whole list.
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

            list = AppConfig.getString(context, "pref_custom_filmix", "");

            if (!TextUtils.isEmpty(list)) {

                parsed = HttpUrl.parse(VideoUtils.normalizeUrl(list));
                if (parsed != null) {
                    // The custom host is cut to scheme and host with a trailing slash, dropping
                    // any path, and put first. The base URL is already fixed, so it never becomes
                    // this host.
                    hosts.add(0, HttpUrl.parse(String.format("%s://%s/", parsed.scheme(), parsed.host())));
                }
            }
        }

        if (FilmixSource.hasProfile(context)) {
            HttpUrl filmix_pro_url = app.settings.AppSettings.getSourceUrl(context, "filmix_pro");
            if (filmix_pro_url != null) {
                // The pro URL is cut to scheme and host and appended, so it is the last candidate
                // of each pass.
                hosts.add(HttpUrl.parse(String.format("%s://%s/", filmix_pro_url.scheme(), filmix_pro_url.host())));
            }
        }


        this.baseUrl = url;
    }


    // Proxied checks run only when a proxy is configured and enabled for this source
    private Observable<HostResult> probeHosts(final boolean useProxy) {
        if (useProxy) {
            if (TextUtils.isEmpty(AppConfig.getString(contextRef.get(), "app_url_pxy_anizapret", ""))){
                return Observable.empty();
            }
            if (AppConfig.getInt(contextRef.get(), "SRC_USE_AZPROXY_" + Integer.toString(6), 0) <= 0) {
                return Observable.empty();
            }
        }
        // concatMap runs one health check at a time in list order, so later checks never start
        // once downstream has taken a reachable host. Each result keeps the probed URL, the status
        // and the proxy flag.
        return Observable.fromIterable(hosts).concatMap(new Function<HttpUrl, ObservableSource<HostResult>>() {
            @Override
            public ObservableSource<HostResult> apply(final HttpUrl url) throws Exception {
                return FilmixClient.checkHealth(contextRef.get(), url, useProxy)
                        .map(new Function<Status, HostResult>() {
                            @Override
                            public HostResult apply(Status status) throws Exception {
                                HostResult result = new HostResult(url);
                                result.setReachable(status.isOK());
                                result.setProxied(useProxy);
                                return result;
                            }
                        });
            }
        });
    }

    public Single<HostResult> findAvailableHost() {
        if (!AppSettings.isAntizapretAuto(contextRef.get())) {
            // No network call here: the base URL is reported reachable as it is.
            return Single.just(new HostResult(baseUrl, true));
        }

        // Proxied checks start only after every direct check has finished. first() stops at the
        // first reachable host, or emits an unreachable result for the base URL when none is
        // reachable. An error from a check is logged and still ends the Single with that error.
        return probeHosts(false)
                .concatWith(probeHosts(true))
                .filter(new Predicate<HostResult>() {
                    @Override
                    public boolean test(HostResult hostResult) throws Exception {
                        ErrorLogger.info("FX Host check %s = %s", hostResult.getUrl(), Boolean.toString(hostResult.isReachable()));
                        return hostResult.isReachable();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        ErrorLogger.e(t);
                    }
                })
                .first(new HostResult(baseUrl));
    }

    public HttpUrl getBaseUrl() {
        return baseUrl;
    }

}

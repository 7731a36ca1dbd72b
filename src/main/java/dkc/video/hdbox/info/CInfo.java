/*
 * Fetches a code string for an account-derived setting name through a chain of RxJava fallbacks.
 * It first looks for an IP address on the host named by the setting, then asks IPApi, then uses
 * the stored "ipAddress" config value. Only then does it read the setting again and request the
 * code from the URL it holds. Both network calls use InfoApiClient with an absolute @Url. Every
 * stage drops empty strings, so an empty stage falls through to the next fallback or to the final
 * default.
 */
package dkc.video.hdbox.info;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppSettings;
import com.minovex.fs.util.DeviceUtils;
import com.peldavel.conf.AppConfig;
import dkc.video.info.SInfo;
import dkc.video.services.IPApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.Serializable;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;

import retrofit2.Response;
import retrofit2.http.Url;

class CInfo {
    /**
     * An empty adr gives an empty stream, so subscribers see completion with no value. Any other
     * input ends in one value, or an error from the later stages, since only fetchIpInfo swallows
     * errors.
     */
    static Observable<String> fetchCin(final String adr, final Context context) {
        if (TextUtils.isEmpty(adr)) return Observable.empty();
        return fetchIpInfo(context, adr)
                .switchIfEmpty(new IPApi().getIpInfo(context, false))
                .map(new Function<IPApi.IPInfo, String>() {
                    @Override
                    public String apply(IPApi.IPInfo ipInfo) throws Exception {
                        return ipInfo.ip != null ? ipInfo.ip : "";
                    }
                })
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String str) throws Exception {
                        return !TextUtils.isEmpty(str);
                    }
                })
                .switchIfEmpty(Observable.just(AppConfig.getString(context, "ipAddress", "")))
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String str) throws Exception {
                        return !TextUtils.isEmpty(str);
                    }
                })
                .flatMap(new Function<String, Observable<String>>() {
                    @Override
                    public Observable<String> apply(String value) throws Exception {
                        // Reads the same setting with the found IP as its default, so the URL
                        // comes from the setting while the IP is only a fallback value.
                        return readSettingValue(context, adr, value);
                    }
                })
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String str) throws Exception {
                        return !TextUtils.isEmpty(str);
                    }
                })
                .flatMap(new Function<String, Observable<String>>() {
                    @Override
                    public Observable<String> apply(String value) throws Exception {
                        HttpUrl url = HttpUrl.parse(value);
                        // An unparseable value is emitted as "" here, and nothing filters it
                        // later. defaultIfEmpty does not replace it, so the subscriber receives
                        // the empty string.
                        if (url == null) return Observable.just("");
                        HttpUrl.Builder builder = url.newBuilder();
                        // Adds or replaces the "dev" query parameter with the device signature, so
                        // the request carries it for every URL.
                        builder.setQueryParameter("dev", DeviceUtils.getDeviceSignature());
                        url = builder.build();
                        return new InfoApiClient().createRetrofit(AppSettings.getApiBaseUrl(), 1).create(CinApi.class)
                                .getCin(url)
                                .map(new Function<CinResponse, String>() {
                                    @Override
                                    public String apply(CinResponse response) throws Exception {
                                        return response != null ? response.c : "";
                                    }
                                })
                                .filter(new Predicate<String>() {
                                    @Override
                                    public boolean test(String str) throws Exception {
                                        return !TextUtils.isEmpty(str);
                                    }
                                });
                    }
                })
                .defaultIfEmpty("ERRR");
    }

    private static Observable<IPApi.IPInfo> fetchIpInfo(final Context context, final String adr) {
        return readSettingValue(context, adr, "na")
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String str) throws Exception {
                        return !TextUtils.isEmpty(str);
                    }
                })
                .flatMap(new Function<String, ObservableSource<HttpUrl>>() {
                    @Override
                    public ObservableSource<HttpUrl> apply(String value) throws Exception {
                        HttpUrl url = HttpUrl.parse(value);
                        if (url != null) {
                            HttpUrl.Builder builder = new HttpUrl.Builder();
                            builder.scheme(url.scheme());
                            builder.host(url.host());
                            builder.addPathSegment("ipAddr");
                            return Observable.just(builder.build());
                        }
                        return Observable.empty();
                    }
                })
                .flatMap(new Function<HttpUrl, ObservableSource<Response<IPApi.BasicIPInfo>>>() {
                    @Override
                    public ObservableSource<Response<IPApi.BasicIPInfo>> apply(HttpUrl url) throws Exception {
                        return new InfoApiClient().createRetrofit(AppSettings.getApiBaseUrl(), 1).create(CinApi.class)
                                .getBasicIP(url);
                    }
                })
                .map(new Function<Response<IPApi.BasicIPInfo>, IPApi.IPInfo>() {
                    @Override
                    public IPApi.IPInfo apply(Response<IPApi.BasicIPInfo> response) throws Exception {
                        // A null response or body still yields an IPInfo, but its ip stays null,
                        // so the filter below drops it.
                        IPApi.IPInfo res = new IPApi.IPInfo();
                        if (response != null) {
                            IPApi.BasicIPInfo info = response.body();
                            if (info != null) {
                                res.ip = info.ip_addr;
                                res.country_code = info.countryCode;
                            }
                        }
                        return res;
                    }
                })
                .filter(new Predicate<IPApi.IPInfo>() {
                    @Override
                    public boolean test(IPApi.IPInfo response) throws Exception {
                        return !TextUtils.isEmpty(response.ip);
                    }
                })
                .onErrorResumeNext(Observable.<IPApi.IPInfo>empty());
    }

    /**
     * Deferred through fromCallable, so SInfo.jph runs on the subscribing thread (io in InfoMenu)
     * and only when subscribed. A null result makes RxJava 2 signal an error.
     */
    static Observable<String> readSettingValue(final Context context, final String name, final String defValue) {
        if (TextUtils.isEmpty(name)) return Observable.empty();
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return new SInfo().jph(context, name, defValue);
            }
        });
    }

    /**
     * Response body whose only used field is "c", the code returned to fetchCin.
     */
    private static class CinResponse implements Serializable {
        public String c;
    }

    private interface CinApi {
        @retrofit2.http.GET
        Observable<CinResponse> getCin(@Url HttpUrl url);

        @retrofit2.http.GET
        Observable<Response<IPApi.BasicIPInfo>> getBasicIP(@Url HttpUrl url);
    }
}

package dkc.video.services;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppSettings;
import app.video.network.SafeHttpClient;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.Date;

import okhttp3.HttpUrl;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Asks the IP lookup service named by the "app_url_ipapi" setting for this device's public
 * address and country. Without that setting, or on any error, it completes empty.
 */
public class IPApi {
    /**
     * The last answer, handed out again when a caller accepts a cached one.
     */
    private static IPInfo lastInfo;

    interface Api {
        @GET
        Observable<Response<IPInfo>> ip(@Url HttpUrl url);
    }

    /**
     * JSON answer of the lookup service; date is the server's Date header.
     */
    public static class IPInfo {
        public String ip;
        public String country_code;
        public transient Date date;
    }

    public static class BasicIPInfo {
        public String ip_addr;
        public String countryCode;
    }

    public static class IPAddrInfo {
        public String ip;
        public String country;
    }

    public Observable<IPInfo> getIpInfo(Context context, boolean cached) {
        if (cached && lastInfo != null) return Observable.just(lastInfo);
        final HttpUrl url = AppSettings.getSourceUrl(context, "ipapi");
        if (url == null) return Observable.empty();
        return new SafeHttpClient().createRetrofit(url.resolve("/").toString(), 2).create(Api.class)
                .ip(url)
                .map(new Function<Response<IPInfo>, IPInfo>() {
                    @Override
                    public IPInfo apply(Response<IPInfo> response) {
                        IPInfo info = response.body();
                        if (info == null) info = new IPInfo();
                        info.date = response.headers().getDate("Date");
                        return info;
                    }
                })
                .filter(new Predicate<IPInfo>() {
                    @Override
                    public boolean test(IPInfo info) {
                        return !TextUtils.isEmpty(info.ip);
                    }
                })
                .doOnNext(new Consumer<IPInfo>() {
                    @Override
                    public void accept(IPInfo info) {
                        lastInfo = info;
                    }
                })
                .onErrorResumeNext(Observable.<IPInfo>empty());
    }

    public Observable<IPInfo> getIPInfo(Context context, boolean cached) {
        return getIpInfo(context, cached);
    }

    public Observable<IPInfo> fetchIpInfo(Context context, boolean cached) {
        return getIpInfo(context, cached);
    }
}

/*
 * Holds the frame host setting and the Retrofit interface used for frame requests. setDomain reads
 * the "mkframe" source URL from AppSettings, falling back to a built-in host, and writes it as an
 * http base URL into the shared static MoonwalkUrls.mkFrame. It therefore has to run before any
 * code that builds frame URLs from that field; a null context leaves the field as it was. Every
 * Iframe method takes a full URL through @Url, with the user agent or a header map supplied on
 * each call.
 */
package dkc.video.services.moonwalk;

import android.content.Context;

import app.settings.AppSettings;

import dkc.video.services.moonwalk.model.MWKeyInfo;
import dkc.video.services.moonwalk.model.MansResp;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class MKIfClient {

    public static void setDomain(Context context) {
        if (context == null) return;
        String domain = AppSettings.getSourceUrlOrDefault(context,
                "mkframe",
                "moonwalk.cc");
        MoonwalkUrls.mkFrame = String.format("http://%s/", domain);
    }

    public interface Iframe {
        @GET
        Observable<Map<String, String>> jsonManifest(@Url String manifestUrl,
                                                  @HeaderMap Map<String, String> headers);

        @GET
        Observable<MWKeyInfo> iframeScrip(@Url String iframeUrl,
                                       @Header("Referer") String referer,
                                       @Header("User-Agent") String userAgent);

        /**
         * There are two getManifests overloads. This one posts a single "q" form field and returns
         * MansResp.Mans. The next one posts a field map with an X-Access-Level header and returns
         * the whole MansResp.
         */
        @POST
        @FormUrlEncoded
        @Headers("X-Requested-With:XMLHttpRequest")
        Observable<MansResp.Mans> getManifests(@Url String url,
                                       @Header("Referer") String refUrl,
                                       @Field("q") String userParam,
                                       @Header("User-Agent") String userAgent);

        @POST
        @FormUrlEncoded
        @Headers("X-Requested-With:XMLHttpRequest")
        Observable<MansResp> getManifests(@Url String url,
                                                   @Header("Referer") String refUrl,
                                                   @Header("X-Access-Level") String sign,
                                                   @FieldMap Map<String, String> params,
                                                   @Header("User-Agent") String userAgent);

        @GET
        @Headers("Referer:http://hdrezka.tv/")
        Observable<Object> iframe(@Url String url, @Header("User-Agent") String userAgent);
    }

}

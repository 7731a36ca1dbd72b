package dkc.video.services.moonwalk;

import android.content.Context;

import common.config.prefs.NetworkPrefs;

import dkc.video.services.moonwalk.model.MWKeyInfo;
import dkc.video.services.moonwalk.model.MansResp;

import io.reactivex.m;

import java.util.Map;

import retrofit2.v.e_2;
import retrofit2.v.f_2;
import retrofit2.v.i;
import retrofit2.v.j;
import retrofit2.v.k;
import retrofit2.v.n;
import retrofit2.v.w;

public class MKIfClient {

    public static void setDomain(Context context) {
        if (context == null) return;
        String domain = NetworkPrefs.getDomain(context,
                "mkframe",
                "moonwalk.cc");
        MoonwalkUrls.mkFrame = String.format("http://%s/", domain);
    }

    public interface Iframe {
        @f_2
        m<Map<String, String>> jsonManifest(@w String manifestUrl,
                                                  @j Map<String, String> headers);

        @f_2
        m<MWKeyInfo> iframeScrip(@w String iframeUrl,
                                       @i("Referer") String referer,
                                       @i("User-Agent") String userAgent);

        /**
         * The two getManifests overloads differ only in parameters. One sends a q value. The other
         * sends an X-Access-Level header plus a map. Both fix the X-Requested-With header.
         */
        @n
        @e_2
        @k("X-Requested-With:XMLHttpRequest")
        m<MansResp.Mans> getManifests(@w String url,
                                       @i("Referer") String refUrl,
                                       @retrofit2.v.c_2("q") String userParam,
                                       @i("User-Agent") String userAgent);

        @n
        @e_2
        @k("X-Requested-With:XMLHttpRequest")
        m<MansResp> getManifests(@w String url,
                                                   @i("Referer") String refUrl,
                                                   @i("X-Access-Level") String sign,
                                                   @retrofit2.v.d_2 Map<String, String> params,
                                                   @i("User-Agent") String userAgent);

        /**
         * The Referer here is fixed. Callers supply only the URL and the user agent.
         */
        @f_2
        @k("Referer:http://hdrezka.tv/")
        m<Object> iframe(@w String url, @i("User-Agent") String userAgent);
    }

}

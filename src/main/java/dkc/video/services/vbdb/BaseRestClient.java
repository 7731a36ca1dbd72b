/*
 * Builds Retrofit instances for three subdomains of one REST host. The base url is decrypted from
 * a configured string when the client is constructed. buildUrl turns it into a per-purpose root,
 * and the three accessors pass that root to the parent's Retrofit factory methods.
 */
package dkc.video.services.vbdb;

import android.content.Context;

import com.peldavel.conf.AppConfig;
import dkc.video.info.SInfo;
import app.video.network.BaseApiClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class BaseRestClient extends BaseApiClient {
    private String baseUrl = "";

    public BaseRestClient(Context context) {
        baseUrl = SInfo.decryptWithNewline(context, AppConfig.getString(context, "app_rest_ai", ""));
        if (context != null)
            initCache(context);
    }

    // falls back to a default host when no configured url is set; "z." is replaced by the given subdomain
    protected String buildUrl(String type) {
        String url = this.baseUrl.startsWith("http") ?
                this.baseUrl + "/" :
                "https://info.kinopoisk.ru/";

        return url.replace("z.", type + ".");
    }

    public Retrofit mainRetrofit() {
        return createRetrofit(buildUrl("d"), 2);
    }

    public Retrofit dbRetrofit() {
        return createRetrofit(buildUrl("db"), 2);
    }

    public Retrofit searchRetrofit(Converter.Factory converterFactory) {
        return buildRetrofit(buildUrl("s"), converterFactory, 2);
    }

}

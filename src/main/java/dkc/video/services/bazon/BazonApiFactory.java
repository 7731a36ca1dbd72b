/*
 * Builds the Retrofit clients used by the Bazon service: one for the search endpoint under a
 * configurable info base URL, and one for iframe pages at the current Bazon host, parsed by
 * BazonConverter.
 */
package dkc.video.services.bazon;

import app.settings.AppSettings;
import app.video.network.BaseApiClient;

import dkc.video.services.bazon.codec.BazonConverter;

import retrofit2.Retrofit;

public class BazonApiFactory extends BaseApiClient {
    public Retrofit createKpApi() {
        String infoUrl = AppSettings.infoUrl;
        // Any configured value not starting with "http" is replaced by the fixed fallback base,
        // and "bazon/" is appended in both cases.
        if (!infoUrl.startsWith("http")) infoUrl = "https://info.kinopoisk.ru/";
        return createRetrofit(
                infoUrl + "bazon/",
                2);
    }

    public Retrofit createBazonApi() {
        return buildRetrofit(
                BazonService.getBaseUrl(),
                new BazonConverter(),
                2);
    }
}

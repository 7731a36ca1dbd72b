/*
 * Builds the Retrofit instances for Kodik: JSON search on a configurable info host, iframe pages
 * with a custom converter, and video requests on the current Kodik host.
 */
package dkc.video.services.kodik;

import app.settings.AppSettings;
import app.video.network.BaseApiClient;

import dkc.video.services.kodik.converter.KodikConverterFactory;

import retrofit2.Retrofit;

public class KodikApiClient extends BaseApiClient {
    public Retrofit getSearchService() {
        // infoUrl is used only when it starts with http, otherwise a fixed default; kodik/ is
        // appended directly, without adding a slash.
        return createRetrofit((AppSettings.infoUrl.startsWith("http") ? AppSettings.infoUrl : "https://info.kinopoisk.ru/") + "kodik/", 2);
    }

    public Retrofit getIframeService() {
        // getBaseUrl reads the static host on each call, so instances built after
        // KodikService.init use the configured host.
        return buildRetrofit(KodikService.getBaseUrl(), new KodikConverterFactory(), 2);
    }

    public Retrofit getVideoService() {
        return createRetrofit(KodikService.getBaseUrl(), 2);
    }
}

/*
 * Builds the two Retrofit clients used for this source: one for the info service and one for
 * playlist pages that uses custom converters.
 */
package dkc.video.services.zombie;

import app.settings.AppSettings;

import app.video.network.BaseApiClient;

import dkc.video.services.zombie.converters.ZombieConverterFactory;

import retrofit2.Retrofit;

public class ZombieApi extends BaseApiClient {

    public Retrofit getZombieApi() {
        String infoUrl = AppSettings.infoUrl;
        // A configured URL that does not start with "http" is replaced by a fixed base URL before
        // "zombie/" is appended.
        if (!infoUrl.startsWith("http"))
            infoUrl = "https://info.kinopoisk.ru/";
        return createRetrofit(infoUrl + "zombie/", 2);
    }

    public Retrofit getPlaylistApi() {
        return buildRetrofit(ZombieService.getApiBaseUrl(), new ZombieConverterFactory(), 2);
    }
}

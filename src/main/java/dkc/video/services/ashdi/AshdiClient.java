/*
 * Builds Retrofit on AppSettings.infoUrl plus "ashdi/". When infoUrl does not start with "http",
 * it uses a fixed fallback host instead.
 */
package dkc.video.services.ashdi;

import app.settings.AppSettings;

import app.video.network.BaseApiClient;

import retrofit2.Retrofit;

public class AshdiClient extends BaseApiClient {

    public Retrofit retrofit() {
        return createRetrofit((AppSettings.infoUrl.startsWith("http") ? AppSettings.infoUrl : "https://info.kinopoisk.ru/")
                + "ashdi/", 2);
    }

}

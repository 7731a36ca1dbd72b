/*
 * Builds the two Retrofit clients for this source: one against the info server under its hdvbl
 * path with default conversion, and one against the current video host with the Vid-aware
 * converter factory.
 */
package dkc.video.services.hdvbl;

import app.settings.AppSettings;
import app.video.network.BaseApiClient;
import dkc.video.services.hdvbl.converter.HdvblConverterFactory;

import retrofit2.Retrofit;

public class HdvblApiProvider extends BaseApiClient {

    public Retrofit createInfoRetrofit() {
        String url = AppSettings.infoUrl;
        // Any configured value not starting with http is replaced by the fixed fallback, so an
        // empty setting still yields a usable base URL.
        if (!url.startsWith("http")) url = "https://info.kinopoisk.ru/";
        return createRetrofit(url + "hdvbl/", 2);
    }

    public Retrofit createVidRetrofit() {
        String url = HdvblService.getHostUrl();
        return buildRetrofit(url, new HdvblConverterFactory(), 2);
    }
}

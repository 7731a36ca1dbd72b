/*
 * Sets up the HTTP client for the site. It uses a cache when a Context is given and skips cookies
 * when it is not, and HeaderInterceptor runs on every request. createService decodes responses
 * with the site's own converter, and createRetrofit decodes them with Gson.
 */
package dkc.video.services.seasonvar;

import android.content.Context;

import app.video.network.SafeHttpClient;
import dkc.video.services.seasonvar.converters.SeasonvarConverterFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SeasonClient extends SafeHttpClient {

    public SeasonClient(Context context) {
        if (context != null) initCache(context);
        else setSkipCookies(true);
        addInterceptor(new HeaderInterceptor());
    }

    public Retrofit createService(String baseUrl, int referrerPolicy) {
        return buildRetrofit(baseUrl, new SeasonvarConverterFactory(), referrerPolicy);
    }

    @Override
    public Retrofit createRetrofit(String baseUrl, int referrerPolicy) {
        return buildRetrofit(baseUrl, GsonConverterFactory.create(), referrerPolicy);
    }
}

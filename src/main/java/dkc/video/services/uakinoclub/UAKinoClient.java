/*
 * Sets up the site's HTTP client: every request passes through RefererInterceptor, a cache is set
 * up when a context is given, and Retrofit targets the current base url.
 */
package dkc.video.services.uakinoclub;

import android.content.Context;

import app.video.network.BaseApiClient;

import dkc.video.services.uakinoclub.converters.UAKinoConverterFactory;

import retrofit2.Retrofit;

public class UAKinoClient extends BaseApiClient {

	public UAKinoClient(Context ctx) {
		addInterceptor(new RefererInterceptor());
		if (ctx != null) {
			initCache(ctx);
		}
	}

	public Retrofit getRetrofit() {
		// The base url is read at each call, so a host changed by initHost is picked up.
		return buildRetrofit(UAKinoApi.getBaseUrl(), new UAKinoConverterFactory(), 2);
	}

}

/*
 * Network interceptor that adjusts response caching per request. Responses whose path contains
 * "search/" go through stripCacheHeaders. All other responses go through rewriteResponse. Both
 * methods come from ResponseCacheInterceptor.
 */
package dkc.video.services.tvdb2;

import app.video.network.ResponseCacheInterceptor;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Interceptor;

public class TvdbCacheInterceptor extends ResponseCacheInterceptor {

	public TvdbCacheInterceptor(int offlineMaxAgeInDays) {
		super(offlineMaxAgeInDays);
	}

	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
		Response response = chain.proceed(chain.request());

		// The path is taken from the request that produced the response and lower-cased, so
		// "/Search/series" also matches.
		String path = response.request().url().encodedPath().toLowerCase();

		// Search responses are not kept in the cache
		if (path.contains("search/")){
			return stripCacheHeaders(response);
		} else {
			return rewriteResponse(response);
		}

	}

}

/*
 * Adapts the TheTvdb client to the app. It restores the JSON web token from AppConfig and saves
 * each new one back. It adds an RxJava2 call adapter so the service interfaces return Observables.
 * It builds the OkHttp client with the TVDB interceptor and authenticator, a timeout, logging, and
 * a disk cache of 50 MB. The cache is static and shared by all instances; it is created lazily in
 * the app's cache directory under the class lock. clearCache closes it so that the next client
 * build creates it again.
 */
package dkc.video.services.tvdb2;

import android.content.Context;

import com.peldavel.conf.AppConfig;
import app.video.network.CacheControlInterceptor;
import app.video.network.BaseApiClient;
import dkc.video.services.tvdb2.services.TheTvdbEpisodes;
import dkc.video.services.tvdb2.services.TheTvdbSearch;
import dkc.video.services.tvdb2.services.TheTvdbSeries;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class TvdbApiClient extends com.uwetrottmann.thetvdb.TheTvdb {

	/**
	 * Holds the application context weakly; get() can return null, and each use handles that or
	 * passes the value on.
	 */
	private final WeakReference<Context> contextRef;
	/**
	 * Shared by every instance and guarded by the class lock: clearCache is static synchronized,
	 * and getCache locks TvdbApiClient.class explicitly.
	 */
	private static okhttp3.Cache cache;

	public TvdbApiClient(Context context) {
		super("YOUR_TVDB_API_KEY");
		// Uses the application context rather than the caller's context for the reference and for
		// AppConfig.
		Context applicationContext = context != null ? context.getApplicationContext() : null;
		contextRef = new WeakReference<>(applicationContext);
		// Restore the previously saved JSON web token
		if (applicationContext != null)
			super.jsonWebToken(AppConfig.getString(applicationContext, "TVDB_JSON_WEB_TOKEN", ""));
	}

	/**
	 * This closes the current cache and drops the reference. getCache then creates a new cache on
	 * the same directory.
	 */
	public synchronized static void clearCache() {
		if (cache != null) {
			try {
				cache.close();
			} catch (IOException ignored) {
			}
		}
		cache = null;
	}

	private synchronized okhttp3.Cache getCache() {
		synchronized (TvdbApiClient.class) {
			// With no context there is no directory for the cache, so this returns null and the
			// client runs without caching.
			if (cache == null && contextRef.get() != null) {
				// The size is 50 * 1024 * 1024 = 52,428,800 bytes.
				cache = new okhttp3.Cache(contextRef.get().getCacheDir(), 50 * 1024 * 1024);
			}

			return cache;
		}
	}

	@Override
	public void jsonWebToken(String token) {
		super.jsonWebToken(token);
		// A null token is passed to the base class but is not saved, so the stored token stays as
		// it was.
		if (token != null) {
			AppConfig.putString(contextRef.get(), "TVDB_JSON_WEB_TOKEN", token);
		}
	}

	@Override
	protected Retrofit.Builder retrofitBuilder() {
		Retrofit.Builder builder = super.retrofitBuilder();
		builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
		return builder;
	}

	@Override
	protected void setOkHttpClientDefaults(OkHttpClient.Builder builder) {
		builder.addNetworkInterceptor(new com.uwetrottmann.thetvdb.TheTvdbInterceptor(this));
		builder.authenticator(new com.uwetrottmann.thetvdb.TheTvdbAuthenticator(this));
		BaseApiClient.setTimeout(builder, 5);
		// The cache-control and TVDB cache interceptors are added only when a cache exists.
		okhttp3.Cache cache = getCache();
		if (cache != null) {
			builder.cache(cache);
			builder.addInterceptor(new CacheControlInterceptor(contextRef.get()));
			builder.addNetworkInterceptor(new TvdbCacheInterceptor(20));
		}
		BaseApiClient.addLoggingInterceptor(builder);
	}

	/**
	 * Each call creates a new service proxy from getRetrofit().
	 */
	public TheTvdbEpisodes episodesService() {
		return getRetrofit().create(TheTvdbEpisodes.class);
	}

	public TheTvdbSearch searchService() {
		return getRetrofit().create(TheTvdbSearch.class);
	}

	public TheTvdbSeries seriesService() {
		return getRetrofit().create(TheTvdbSeries.class);
	}

}

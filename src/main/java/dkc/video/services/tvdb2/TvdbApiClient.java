package dkc.video.services.tvdb2;

import android.content.Context;

import com.peldavel.conf.AppConfig;
import app.video.network.CacheControlInterceptor;
import app.video.network.HttpClientHelper;
import dkc.video.services.tvdb2.services.TheTvdbEpisodes;
import dkc.video.services.tvdb2.services.TheTvdbSearch;
import dkc.video.services.tvdb2.services.TheTvdbSeries;

import java.lang.ref.WeakReference;

import okhttp3.y;

import retrofit2.adapter.rxjava2.j_2;
import retrofit2.q;

/**
 * The disk cache is static and shared by all instances. It is created lazily from the first live
 * context.
 */
public class TvdbApiClient extends i.b.a.a {

	private final WeakReference<Context> contextRef;
	private static okhttp3.c cache;

	public TvdbApiClient(Context context) {
		super("YOUR_TVDB_API_KEY");
		// Only the application context is held, and weakly, so an activity passed in is not kept
		// alive.
		Context applicationContext = context != null ? context.getApplicationContext() : null;
		contextRef = new WeakReference<>(applicationContext);
		// Restore the previously saved JSON web token
		if (applicationContext != null)
			super.e(AppConfig.getString(applicationContext, "TVDB_JSON_WEB_TOKEN", ""));
	}

	/**
	 * This drops only the reference. getCache then creates a new cache on the same directory.
	 */
	public synchronized static void clearCache() {
		cache = null;
	}

	private synchronized okhttp3.c getCache() {
		if (cache == null && contextRef.get() != null) {
			// 50 * 1024 * 1024 = 52,428,800 bytes, a 50 MiB limit in the app cache directory.
			cache = new okhttp3.c(contextRef.get().getCacheDir(), 50 * 1024 * 1024);
		}

		return cache;
	}

	@Override
	public void e(String token) {
		super.e(token);
		// A null token is applied but not saved, so the stored token stays.
		if (token != null) {
			AppConfig.putString(contextRef.get(), "TVDB_JSON_WEB_TOKEN", token);
		}
	}

	@Override
	protected q.b g() {
		q.b builder = super.g();
		builder.a(j_2.e());
		return builder;
	}

	@Override
	protected void h(y.b builder) {
		builder.b(new i.b.a.c(this));
		builder.c(new i.b.a.b(this));
		HttpClientHelper.applyTimeout(builder, 5);
		okhttp3.c cache = getCache();
		// Without a context there is no cache, and both cache interceptors are skipped. The
		// offline limit is 20 days.
		if (cache != null) {
			builder.e(cache);
			builder.a(new CacheControlInterceptor(contextRef.get()));
			builder.b(new TvdbCacheInterceptor(20));
		}
		HttpClientHelper.addLoggingInterceptor(builder);
	}

	public TheTvdbEpisodes episodesService() {
		return c().b(TheTvdbEpisodes.class);
	}

	public TheTvdbSearch searchService() {
		return c().b(TheTvdbSearch.class);
	}

	public TheTvdbSeries seriesService() {
		return c().b(TheTvdbSeries.class);
	}

}

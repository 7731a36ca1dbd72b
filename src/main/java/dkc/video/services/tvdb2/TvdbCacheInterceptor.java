package dkc.video.services.tvdb2;

import app.video.network.ResponseCacheInterceptor;

import java.io.IOException;

import okhttp3.c0;
import okhttp3.u;

public class TvdbCacheInterceptor extends ResponseCacheInterceptor {

	public TvdbCacheInterceptor(int offlineMaxAgeInDays) {
		super(offlineMaxAgeInDays);
	}

	@Override
	public c0 a(u.a chain) throws IOException {
		c0 response = chain.d(chain.c());

		// The path is lowercased so the "search/" test ignores case. Any path containing it skips
		// the cache rewrite.
		String path = response.D0().j().h().toLowerCase();

		// Search responses are not kept in the cache
		if (path.contains("search/")){
			return stripCacheHeaders(response);
		} else {
			return rewriteResponse(response);
		}

	}

}

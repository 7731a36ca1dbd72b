/*
 * OkHttp interceptor that rewrites each outgoing request before passing it on. The User-Agent is
 * replaced with the app's default value. A Referer pointing at the site's current base url is
 * added only when the request has none, and an empty header counts as none.
 */
package dkc.video.services.uakinoclub;

import android.text.TextUtils;

import app.video.network.UserAgent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RefererInterceptor implements Interceptor {

	/**
	 * Read once when the class loads and shared by all instances.
	 */
	private final static String userAgent = UserAgent.DEFAULT.getValue();

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		final boolean hasReferer = !TextUtils.isEmpty(request.header("Referer"));

		final Request.Builder builder = request.newBuilder();
		// header replaces any User-Agent already set, unlike the addHeader call below.
		builder.header("User-Agent", userAgent);
		// the site's base url is the referer unless the request has one
		if (!hasReferer) builder.addHeader("Referer", UAKinoApi.getBaseUrl());
		request = builder.build();
		return chain.proceed(request);
	}
}

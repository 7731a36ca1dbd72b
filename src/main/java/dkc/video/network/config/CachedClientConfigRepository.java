/*
 * Sets up a BaseApiClient with a connect timeout of 3 and, when caching is on and a context is
 * given, an HTTP cache. Cached instances share one OkHttpClient through a static field.
 */
package dkc.video.network.config;

import android.content.Context;

import app.video.network.BaseApiClient;

import okhttp3.OkHttpClient;

public class CachedClientConfigRepository extends BaseApiClient {
    private boolean cacheEnabled = false;
    private static OkHttpClient client;

    public CachedClientConfigRepository(Context context) {
        this(context, true);
    }

    public CachedClientConfigRepository(Context context, boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        setConnectTimeout(3);
        // With a null context the cache is not set up, but buildClient still takes the shared
        // path.
        if (context != null && cacheEnabled) {
            initCache(context);
        }
    }

    @Override
    public OkHttpClient buildClient() {
        if (!cacheEnabled) {
            return super.buildClient();
        }
        // The first cached build stores the client, and later instances reuse it even when their
        // context differs.
        if (client == null) {
            client = super.buildClient();
        }
        return client;
    }
}

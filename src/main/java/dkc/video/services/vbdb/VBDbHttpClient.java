/*
 * Specializes BaseRestClient for the film database: the constructor adds the request-header
 * interceptor, and applyAuthHeader also installs DbCacheInterceptor as a network interceptor.
 */
package dkc.video.services.vbdb;

import android.content.Context;

import com.peldavel.conf.AppConfig;
import dkc.video.info.SInfo;

import okhttp3.OkHttpClient;

public class VBDbHttpClient extends BaseRestClient {

    public VBDbHttpClient(Context context) {
        super(context);
        String key = SInfo.decryptWithNewline(context, AppConfig.getString(context, "app_rest_vdt", ""));
        addInterceptor(new CacheHeaderInterceptor(key));
    }

    @Override
    protected OkHttpClient.Builder applyAuthHeader(OkHttpClient.Builder b) {
        // The parent runs first so its settings stay in place before the network interceptor is
        // added.
        super.applyAuthHeader(b);
        b.addNetworkInterceptor(new DbCacheInterceptor());
        return b;
    }
}

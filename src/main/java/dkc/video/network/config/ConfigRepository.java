package dkc.video.network.config;

import android.content.Context;
import android.text.TextUtils;

import com.peldavel.conf.AppConfig;
import com.google.gson.m_2;

import dkc.video.network.config.model.AppNews;
import dkc.video.network.config.model.AppUpdate;
import dkc.video.network.config.model.FilmsFixes;
import dkc.video.network.config.model.FilmsList;
import dkc.video.network.config.model.Settings;

import io.reactivex.k_2;
import io.reactivex.n_2;
import io.reactivex.y.g_2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import n.a.a;

import okhttp3.t;

import retrofit2.q;

public class ConfigRepository {
    private final q retrofit;

    private final String primaryConfUrl;

    public ConfigRepository(Context context) {
        // This is empty when PRIMARY_CONF_URL is unset. createApi then returns null, and the
        // primary step in tryAllHosts yields k_2.E().
        primaryConfUrl = AppConfig.getString(context, "PRIMARY_CONF_URL", "");
        retrofit = new CachedClientConfigRepository(context)
                .createRetrofit("https://mirror-one.example/data/", 1);
    }

    /**
     * Passes 8L seconds to y0. Errors go to a handler that logs them and substitutes k_2.E(), so
     * callers get no Throwable from this handler.
     */
    private static <T> k_2<T> withTimeoutAndFallback(k_2<T> source) {
        return source.y0(8L, TimeUnit.SECONDS)
                .c0(new g_2<Throwable, n_2<? extends T>>() {
                    @Override
                    public n_2<? extends T> apply(Throwable throwable) throws Exception {
                        a.e(throwable);
                        return k_2.E();
                    }
                });
    }

    // Tries the configured primary host first, then each fallback host in turn while the result is empty
    private <T> k_2<T> tryAllHosts(final g_2<Api, k_2<T>> call) {
        // Host order is primary, mirror-one, mirror-two, mirror-three. withTimeoutAndFallback
        // wraps the whole chain once, not each host.
        k_2<T> galaxy = requestOnApi(createApi(primaryConfUrl), call)
                .r0(requestOnApi(createApi("https://mirror-one.example/data/"), call))
                .r0(requestOnApi(createApi("https://mirror-two.example/data/"), call))
                .r0(requestOnApi(createApi("https://mirror-three.example/data/"), call));
        return withTimeoutAndFallback(galaxy);
    }

    /**
     * A null api, from an empty base URL, yields k_2.E() without calling call.
     */
    private <T> k_2<T> requestOnApi(Api api, g_2<Api, k_2<T>> call) {
        if (api == null) {
            return k_2.E();
        }

        // An exception thrown while call builds its request is logged and becomes k_2.E(). One
        // failing host still leaves a chain for tryAllHosts.
        try {
            return call.apply(api)
                    .q0(io.reactivex.d0.a.c())
                    .b0(k_2.E());
        } catch (Exception ex) {
            a.e(ex);
            return k_2.E();
        }
    }

    /**
     * Each host gets its own Api, built from the shared instance's builder with baseUrl passed in.
     * Returns null for an empty URL.
     */
    private Api createApi(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }

        q.b builder = retrofit.e();
        builder.c(baseUrl);
        return builder.e().b(Api.class);
    }

    public k_2<m_2> fetchAltSettings(String safeboxToken) {
        // If t.r gives null for the token, no request is made. Only mirror-one is tried here,
        // without the fallback hosts.
        final t url = t.r(safeboxToken);
        if (url == null) {
            return k_2.E();
        }
        return withTimeoutAndFallback(requestOnApi(createApi("https://mirror-one.example/data/"), new g_2<Api, k_2<m_2>>() {
            @Override
            public k_2<m_2> apply(Api api) throws Exception {
                return api.alt_settings(url);
            }
        }));
    }

    public k_2<List<AppNews>> fetchNews(final String type) {
        return tryAllHosts(new g_2<Api, k_2<List<AppNews>>>() {
            @Override
            public k_2<List<AppNews>> apply(Api api) throws Exception {
                return api.news(type);
            }
        });
    }

    public k_2<AppUpdate> fetchUpdates(final String type) {
        return tryAllHosts(new g_2<Api, k_2<AppUpdate>>() {
            @Override
            public k_2<AppUpdate> apply(Api api) throws Exception {
                return api.updates(type);
            }
        });
    }

    public k_2<FilmsList> fetchFilmsList() {
        return tryAllHosts(new g_2<Api, k_2<FilmsList>>() {
            @Override
            public k_2<FilmsList> apply(Api api) throws Exception {
                return api.b_films();
            }
        });
    }

    public k_2<Map<String, String>> fetchCdns() {
        return tryAllHosts(new g_2<Api, k_2<Map<String, String>>>() {
            @Override
            public k_2<Map<String, String>> apply(Api api) throws Exception {
                return api.cdns();
            }
        });
    }

    public k_2<FilmsFixes> fetchFilmFixes() {
        return tryAllHosts(new g_2<Api, k_2<FilmsFixes>>() {
            @Override
            public k_2<FilmsFixes> apply(Api api) throws Exception {
                return api.filmFixes();
            }
        });
    }

    public k_2<Settings> fetchSettings() {
        return tryAllHosts(new g_2<Api, k_2<Settings>>() {
            @Override
            public k_2<Settings> apply(Api api) throws Exception {
                return api.settings();
            }
        });
    }
}

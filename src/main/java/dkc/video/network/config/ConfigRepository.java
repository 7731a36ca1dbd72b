package dkc.video.network.config;

import android.content.Context;
import android.text.TextUtils;

import com.peldavel.conf.AppConfig;
import com.google.gson.JsonObject;

import dkc.video.network.config.model.AppNews;
import dkc.video.network.config.model.AppUpdate;
import dkc.video.network.config.model.FilmsFixes;
import dkc.video.network.config.model.FilmsList;
import dkc.video.network.config.model.Settings;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

import okhttp3.HttpUrl;

import retrofit2.Retrofit;

public class ConfigRepository {
    private final Retrofit retrofit;

    private final String primaryConfUrl;

    public ConfigRepository(Context context) {
        // This is empty when PRIMARY_CONF_URL is unset. createApi then returns null, and the
        // primary step in tryAllHosts yields an empty Observable.
        primaryConfUrl = AppConfig.getString(context, "PRIMARY_CONF_URL", "");
        retrofit = new CachedClientConfigRepository(context)
                .createRetrofit("https://mirror-one.example/data/", 1);
    }

    /**
     * Times out after 8 seconds. Errors go to a handler that logs them and substitutes Observable.empty(), so
     * callers get no Throwable from this handler.
     */
    private static <T> Observable<T> withTimeoutAndFallback(Observable<T> source) {
        return source.timeout(8L, TimeUnit.SECONDS)
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends T>>() {
                    @Override
                    public ObservableSource<? extends T> apply(Throwable throwable) throws Exception {
                        Timber.e(throwable);
                        return Observable.empty();
                    }
                });
    }

    // Tries the configured primary host first, then each fallback host in turn while the result is empty
    private <T> Observable<T> tryAllHosts(final Function<Api, Observable<T>> call) {
        // Host order is primary, mirror-one, mirror-two, mirror-three. withTimeoutAndFallback
        // wraps the whole chain once, not each host.
        Observable<T> galaxy = requestOnApi(createApi(primaryConfUrl), call)
                .switchIfEmpty(requestOnApi(createApi("https://mirror-one.example/data/"), call))
                .switchIfEmpty(requestOnApi(createApi("https://mirror-two.example/data/"), call))
                .switchIfEmpty(requestOnApi(createApi("https://mirror-three.example/data/"), call));
        return withTimeoutAndFallback(galaxy);
    }

    /**
     * A null api, from an empty base URL, yields Observable.empty() without calling call.
     */
    private <T> Observable<T> requestOnApi(Api api, Function<Api, Observable<T>> call) {
        if (api == null) {
            return Observable.empty();
        }

        // An exception thrown while call builds its request is logged and becomes Observable.empty(). One
        // failing host still leaves a chain for tryAllHosts.
        try {
            return call.apply(api)
                    .subscribeOn(Schedulers.io())
                    .onErrorResumeNext(Observable.<T>empty());
        } catch (Exception ex) {
            Timber.e(ex);
            return Observable.empty();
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

        Retrofit.Builder builder = retrofit.newBuilder();
        builder.baseUrl(baseUrl);
        return builder.build().create(Api.class);
    }

    public Observable<JsonObject> fetchAltSettings(String safeboxToken) {
        // If HttpUrl.parse gives null for the token, no request is made. Only mirror-one is tried here,
        // without the fallback hosts.
        final HttpUrl url = HttpUrl.parse(safeboxToken);
        if (url == null) {
            return Observable.empty();
        }
        return withTimeoutAndFallback(requestOnApi(createApi("https://mirror-one.example/data/"), new Function<Api, Observable<JsonObject>>() {
            @Override
            public Observable<JsonObject> apply(Api api) throws Exception {
                return api.alt_settings(url);
            }
        }));
    }

    public Observable<List<AppNews>> fetchNews(final String type) {
        return tryAllHosts(new Function<Api, Observable<List<AppNews>>>() {
            @Override
            public Observable<List<AppNews>> apply(Api api) throws Exception {
                return api.news(type);
            }
        });
    }

    public Observable<AppUpdate> fetchUpdates(final String type) {
        return tryAllHosts(new Function<Api, Observable<AppUpdate>>() {
            @Override
            public Observable<AppUpdate> apply(Api api) throws Exception {
                return api.updates(type);
            }
        });
    }

    public Observable<FilmsList> fetchFilmsList() {
        return tryAllHosts(new Function<Api, Observable<FilmsList>>() {
            @Override
            public Observable<FilmsList> apply(Api api) throws Exception {
                return api.b_films();
            }
        });
    }

    public Observable<Map<String, String>> fetchCdns() {
        return tryAllHosts(new Function<Api, Observable<Map<String, String>>>() {
            @Override
            public Observable<Map<String, String>> apply(Api api) throws Exception {
                return api.cdns();
            }
        });
    }

    public Observable<FilmsFixes> fetchFilmFixes() {
        return tryAllHosts(new Function<Api, Observable<FilmsFixes>>() {
            @Override
            public Observable<FilmsFixes> apply(Api api) throws Exception {
                return api.filmFixes();
            }
        });
    }

    public Observable<Settings> fetchSettings() {
        return tryAllHosts(new Function<Api, Observable<Settings>>() {
            @Override
            public Observable<Settings> apply(Api api) throws Exception {
                return api.settings();
            }
        });
    }
}

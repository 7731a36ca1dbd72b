package dkc.video.services.kp;

import android.text.TextUtils;

import dkc.video.services.entities.ShowSchedule;
import dkc.video.services.kp.model.KPFilmInfo;
import dkc.video.services.kp.model.KPRatings;
import dkc.video.services.kp.model.KPVideos;
import dkc.video.services.kp.model.WSSuggests;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import timber.log.Timber;

public class KPWSApi {
    /**
     * Tags each schedule with source 15 and the requested show id. The same source number is set
     * on trailers in KPTrailers.
     */
    public static Observable<ShowSchedule> getShowSchedule(String showId) {
        // An empty or null id makes no request at all.
        if (TextUtils.isEmpty(showId)) return Observable.empty();
        return new KPWebClient().createRxWebRetrofit().create(Api.class).episodes(showId)
                .onErrorResumeNext(Observable.empty())
                .map(new Function<ShowSchedule, ShowSchedule>() {
                    @Override
                    public ShowSchedule apply(ShowSchedule schedule) {
                        // A null schedule is passed on unchanged rather than tagged.
                        if (schedule != null) {
                            schedule.setSourceId(15);
                            schedule.setShowId(showId);
                        }
                        return schedule;
                    }
                });
    }

    private static Observable<String> fetchMainPage() {
        // The @Url parameter replaces the client's base URL, so this absolute address is fetched
        // as given.
        return new KPWebClient().createRxWebRetrofit().create(Api.class).info(HttpUrl.parse("http://www.kinopoisk.ru/"))
                .onErrorResumeNext(Observable.empty())
                .defaultIfEmpty("");
    }

    public static Observable<List<KPFilmInfo>> searchFilms(final String query) {
        // The suggest call goes through createWebRetrofit, without KPConverterFactory, while the
        // main page uses the Rx variant. Both clients carry the browser headers from
        // KPHeadersInterceptor.
        final Api api = new KPWebClient().createWebRetrofit().create(Api.class);
        // the main page is requested before the suggestions
        return fetchMainPage()
                .flatMap(new Function<String, ObservableSource<WSSuggests>>() {
                    @Override
                    public ObservableSource<WSSuggests> apply(String s) throws Exception {
                        // The query is passed raw, and Retrofit encodes it as the "query"
                        // parameter.
                        return api.suggestKP(query);
                    }
                })
                .map(new Function<WSSuggests, List<KPFilmInfo>>() {
                    @Override
                    public List<KPFilmInfo> apply(WSSuggests suggests) {
                        // A null response becomes an empty list, which the predicate below then
                        // rejects.
                        if (suggests != null) {
                            return suggests.getFilmSuggestions();
                        }
                        return new ArrayList<>();
                    }
                })
                .onErrorResumeNext(new Function<Throwable, Observable<? extends List<KPFilmInfo>>>() {
                    @Override
                    public Observable<? extends List<KPFilmInfo>> apply(Throwable e) {
                        Timber.e(e, "suggest error");
                        return Observable.empty();
                    }
                })
                .filter(new Predicate<List<KPFilmInfo>>() {
                    @Override
                    public boolean test(List<KPFilmInfo> list) {
                        // Passes only lists that are non-null and non-empty.
                        return list != null && list.size() > 0;
                    }
                })
                ;
    }

    public interface Api {
        /**
         * Marks the suggest call as an XMLHttpRequest, the way a browser script request is marked.
         */
        @Headers("X-Requested-With:XMLHttpRequest")
        @GET("api/suggest/v2")
        Observable<WSSuggests> suggestKP(@Query("query") String query);

        @GET("{filmId}.xml")
        Observable<KPRatings> ratings(@Path("filmId") String filmId);

        @GET("film/{id}/episodes/")
        Observable<ShowSchedule> episodes(@Path("id") String id);

        @GET("film/{id}/video/")
        Observable<KPVideos> videos(@Path("id") String id);

        /**
         * Any absolute address can be fetched through this method, whatever the base URL.
         */
        @GET
        Observable<String> info(@Url HttpUrl url);
    }
}

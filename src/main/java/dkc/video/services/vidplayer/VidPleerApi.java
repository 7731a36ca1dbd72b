/*
 * Fetches one film's JSON record by id and maps it to KPFilmDetails. An invalid id, a converted
 * record whose id fails validation, or any request or parsing error ends as an empty Observable.
 * Subscribers therefore receive either one film or nothing, and never an error.
 */
package dkc.video.services.vidplayer;

import app.video.network.SafeHttpClient;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.kp.model.KPFilmDetails;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class VidPleerApi {
    public interface Api {
        /**
         * The id becomes the file name of the request, so "123" requests 123.json relative to the
         * base URL.
         */
        @GET("{id}.json")
        Observable<Movie> movie(@Path("id") String id);
    }

    public Observable<KPFilmDetails> loadFilmDetails(String id) {
        if (!KPUrlUtils.isValidFilmId(id)) return Observable.empty();
        // A new client and Retrofit instance are built on every call.
        SafeHttpClient httpClient = new SafeHttpClient();
        Retrofit retrofit = httpClient.createRetrofit("https://pleer.video/", 2);
        Api api = retrofit.create(Api.class);
        return api.movie(id)
                .flatMap(new Function<Movie, ObservableSource<KPFilmDetails>>() {
                    @Override
                    public ObservableSource<KPFilmDetails> apply(Movie movie) throws Exception {
                        KPFilmDetails film = movie.getFilmDetails();
                        if (film != null && KPUrlUtils.isValidFilmId(film.getKPId()))
                            return Observable.just(film);
                        return Observable.empty();
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }
}

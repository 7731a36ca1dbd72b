/*
 * Client for the film database service: it reads KP film info, cross-reference sets and show
 * progress from the main host, and writes refs and film dumps to the db host. Each call creates
 * the Retrofit interface from one of VBDbHttpClient's builders and returns an RxJava Observable.
 * Most calls turn failures into an empty stream or false instead of an error; fetchRefs passes
 * errors through. Film uploads send the current time, and a value derived from it and the id, as
 * headers.
 */
package dkc.video.services.vbdb;

import android.content.Context;
import android.text.TextUtils;

import dkc.video.info.SInfo;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.filmix.model.vidapi.FXFilmDump;
import dkc.video.services.imdb.ImdbLinks;
import dkc.video.services.kinorium.KFilmDump;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.kp.model.KPFilmInfo;
import dkc.video.services.kp.model.KPFilmInfoExt;
import dkc.video.services.kp.model.KPRatings;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public class VBDbClient {
    final VBDbHttpClient apiClient;

    /**
     * Retrofit endpoint definitions; paths resolve against the root of whichever builder creates
     * the interface, main or db.
     */
    private interface VBDb {
        @GET("kp/film/{id}")
        Observable<KPFilmInfoExt> getKPFilm(@Path("id") String kpId);

        @GET("kp/rating/{filmId}.xml")
        Observable<KPRatings> ratings(@Path("filmId") String kpId);

        @GET("ref/{source}/{id}")
        Observable<Refs> getRefs(@Path("source") int source, @Path("id") String id);

        @PUT("upd/refs/update")
        Observable<Resp> storeRefs(@retrofit2.http.Body List<RefPost> ref);

        @POST("upd/film/kp/{id}")
        Observable<Resp> updateKPFilm(
                @Path("id") String kpId, @Header("X-XID") String xid, @Header("X-ECH") long ech, @retrofit2.http.Body KPFilmInfoExt film
        );

        @POST("upd/film/fx/{id}")
        Observable<Resp> updateFXFilm(
                @Path("id") String fxId, @Header("X-XID") String xid, @Header("X-ECH") long ech, @retrofit2.http.Body FXFilmDump film
        );

        @POST("upd/film/kr/{id}")
        Observable<Resp> updateKRFilm(
                @Path("id") String krId, @Header("X-XID") String xid, @Header("X-ECH") long ech, @retrofit2.http.Body KFilmDump film
        );

        @GET("mk_status/{id}")
        Observable<ShowStatus> getKPShowStatus(@Path("id") String kpId);

        @GET("mwa_status/{id}")
        Observable<ShowStatus> getWAShowStatus(@Path("id") String worldArtId);
    }

    public VBDbClient(Context context) {
        apiClient = new VBDbHttpClient(context);
    }

    /**
     * An invalid id returns an empty stream without any request; errors also end as an empty
     * stream, so callers see either one valid film or nothing.
     */
    public Observable<KPFilmInfo> fetchKpFilm(String kpId) {
        if (!KPUrlUtils.isValidFilmId(kpId))
            return Observable.empty();

        return apiClient.mainRetrofit().create(VBDb.class)
                .getKPFilm(kpId)
                .map(new Function<KPFilmInfoExt, KPFilmInfo>() {
                    @Override
                    public KPFilmInfo apply(KPFilmInfoExt kpFilmInfoExt) throws Exception {
                        return asFilmInfo(kpFilmInfoExt);
                    }

                    public KPFilmInfo asFilmInfo(KPFilmInfoExt i) {
                        return i;
                    }
                })
                .filter(new Predicate<KPFilmInfo>() {
                    @Override
                    public boolean test(KPFilmInfo film) throws Exception {
                        return KPUrlUtils.isValidFilmId(film.filmID);
                    }
                }).onErrorResumeNext(Observable.empty());
    }

    public Observable<Refs> fetchRefs(int service, String id) {

        // Only these five service numbers are sent to the server; any other returns an empty
        // stream without a request.
        switch (service) {
            case 15:
            case 53:
            case 50:
            case 6:
            case 40:
                break;
            default:
                return Observable.empty();
        }

        // Unlike the other reads, this stream has no error handling, so network or parse failures
        // reach the subscriber.
        return apiClient.mainRetrofit().create(VBDb.class)
                .getRefs(service, id)
                .map(new Function<Refs, Refs>() {
                    public Refs fixRefs(Refs r) throws Exception {
                        if (r != null) {
                            if (!TextUtils.isEmpty(r.imdb)) {
                                r.imdb = ImdbLinks.Companion.normalize(r.imdb);

                                // A normalized id containing "undefined", in any case, is cleared
                                // so it cannot be used as an IMDb link.
                                if (r.imdb.toLowerCase().contains("undefined"))
                                    r.imdb = null;
                            }

                            // When filmix_id fails FilmixUtils.isNotPlaceholder, the filmix field
                            // is overwritten with a fixed not-found film page.
                            if (!TextUtils.isEmpty(r.filmix_id)
                                    && !FilmixUtils.isNotPlaceholder(r.filmix_id))
                                r.filmix = "https://filmix.ac/dramy/010101-notfound-2019.html";
                        }
                        return r;
                    }

                    @Override
                    public Refs apply(Refs refs) throws Exception {
                        return fixRefs(refs);
                    }
                });
    }

    public Observable<Boolean> storeRefPosts(List<RefPost> posts) {
        // An empty list gives false without a request; a null list throws NullPointerException
        // here.
        if (posts.size() == 0)
            return Observable.just(false);

        // Normalizes imdb values in place, so the caller's RefPost objects are changed too.
        for (RefPost p : posts) {
            if ("imdb".equalsIgnoreCase(p.field))
                p.value = ImdbLinks.Companion.normalize(p.value);
        }

        return apiClient.dbRetrofit().create(VBDb.class)
                .storeRefs(posts)
                .map(new Function<Resp, Boolean>() {
                    @Override
                    public Boolean apply(Resp resp) throws Exception {
                        return true;
                    }
                })
                .onErrorReturn(new Function<Throwable, Boolean>() {
                    @Override
                    public Boolean apply(Throwable error) throws Exception {
                        return false;
                    }
                })
                .defaultIfEmpty(false);
    }

    public Observable<Boolean> updateFxFilm(String id, FXFilmDump f) {
        // The same millisecond timestamp is sent as X-ECH and used with the id to compute X-XID,
        // so both headers are computed together on each call.
        long ech = System.currentTimeMillis();
        String xid = new SInfo().dkhs(id, ech);
        return apiClient.dbRetrofit().create(VBDb.class)
                .updateFXFilm(id, xid, ech, f)
                .map(new Function<Resp, Boolean>() {
                    @Override
                    public Boolean apply(Resp resp) throws Exception {
                        return true;
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .defaultIfEmpty(false);
    }

    public Observable<Boolean> updateKrFilm(String id, KFilmDump f) {
        // Same pattern as updateFxFilm: a timestamp and the value derived from it with the id go
        // in the headers, and errors end as false.
        long ech = System.currentTimeMillis();
        String xid = new SInfo().dkhs(id, ech);
        return apiClient.dbRetrofit().create(VBDb.class)
                .updateKRFilm(id, xid, ech, f)
                .map(new Function<Resp, Boolean>() {
                    @Override
                    public Boolean apply(Resp resp) throws Exception {
                        return true;
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .defaultIfEmpty(false);
    }

    public Observable<Boolean> updateKpFilm(String id, KPFilmInfoExt f) {
        // the gallery is capped before upload
        if (f != null && f.gallery != null && f.gallery.size() > 150)
            f.gallery = f.gallery.subList(0, 150);
        long ech = System.currentTimeMillis();
        // Same header pairing as the other uploads: the timestamp and the value derived from it
        // with the id.
        String xid = new SInfo().dkhs(id, ech);
        return apiClient.dbRetrofit().create(VBDb.class)
                .updateKPFilm(id, xid, ech, f)
                .map(new Function<Resp, Boolean>() {
                    @Override
                    public Boolean apply(Resp resp) throws Exception {
                        return true;
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .defaultIfEmpty(false);
    }

    /**
     * A non-empty kpId is used even when worldArtId is also given; with neither, the stream
     * completes empty without a request.
     */
    public Observable<dkc.video.services.entities.ShowStatus> fetchShowStatus(String kpId, String worldArtId) {
        Observable<ShowStatus> obs = Observable.empty();
        VBDb db = apiClient.mainRetrofit().create(VBDb.class);

        if (!TextUtils.isEmpty(kpId))
            obs = db.getKPShowStatus(kpId);
        else if (!TextUtils.isEmpty(worldArtId))
            obs = db.getWAShowStatus(worldArtId);

        // Errors are swallowed before mapping, so a failed request completes empty; the server
        // status's season and episode are copied into the app's ShowStatus.
        return obs
                .onErrorResumeNext(Observable.empty())
                .map(new Function<ShowStatus, dkc.video.services.entities.ShowStatus>() {
                    @Override
                    public dkc.video.services.entities.ShowStatus apply(ShowStatus status) {
                        if (status != null)
                            return new dkc.video.services.entities.ShowStatus(status.season, status.episode);
                        return null;
                    }
                }).filter(new Predicate<dkc.video.services.entities.ShowStatus>() {
                    @Override
                    public boolean test(dkc.video.services.entities.ShowStatus s) {
                        return s != null;
                    }
                });

    }
}

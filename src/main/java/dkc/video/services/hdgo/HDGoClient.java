/*
 * Looks up videos through one JSON endpoint three ways: by title, by kinopoisk id and by world art
 * id. It merges the three result lists and keeps only entries whose ids match the ones asked for.
 * Each lookup turns bad input or a request error into an empty list, so the zip in findVideo
 * always gets three lists and one failed call does not fail the whole search.
 */
package dkc.video.services.hdgo;

import android.text.TextUtils;

import dkc.video.services.kp.KPApi;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public class HDGoClient {
    /**
     * The three query methods hit the same path and differ only in which query parameter carries
     * the key.
     */
    public interface Api {
        @GET("api/video.json")
        Observable<List<HDGOVideo>> videosByKpId(@Query("kinopoisk_id") String kpId);

        @GET("api/video.json")
        Observable<List<HDGOVideo>> videosByTitle(@Query("title") String title);

        @GET("api/video.json")
        Observable<List<HDGOVideo>> videosByWAId(@Query("world_art_id") String waId);
    }

    private final HDGoRetrofitFactory client;

    public HDGoClient(boolean debug) {
        client = new HDGoRetrofitFactory(debug);
    }

    /**
     * Returns an empty list without a network call when KPApi.isValidId rejects the id; request
     * errors also become an empty list.
     */
    private Observable<List<HDGOVideo>> loadByKpId(String kpId) {
        if (!KPApi.isValidId(kpId)) return Observable.just(new ArrayList<>());
        return client.getRetrofit().create(Api.class).videosByKpId(kpId)
                .onErrorReturn(new Function<Throwable, List<HDGOVideo>>() {
                    @Override
                    public List<HDGOVideo> apply(Throwable throwable) throws Exception {
                        return new ArrayList<>();
                    }
                });
    }

    /**
     * An empty title skips the request, and a failed request yields an empty list.
     */
    private Observable<List<HDGOVideo>> loadByTitle(String title) {
        if (TextUtils.isEmpty(title)) return Observable.just(new ArrayList<>());
        return client.getRetrofit().create(Api.class).videosByTitle(title)
                .onErrorReturn(new Function<Throwable, List<HDGOVideo>>() {
                    @Override
                    public List<HDGOVideo> apply(Throwable throwable) throws Exception {
                        return new ArrayList<>();
                    }
                });
    }

    /**
     * An empty world art id skips the request; errors become an empty list.
     */
    private Observable<List<HDGOVideo>> loadByWorldArtId(String worldArtId) {
        if (TextUtils.isEmpty(worldArtId)) return Observable.just(new ArrayList<>());
        return client.getRetrofit().create(Api.class).videosByWAId(worldArtId)
                .onErrorReturn(new Function<Throwable, List<HDGOVideo>>() {
                    @Override
                    public List<HDGOVideo> apply(Throwable throwable) throws Exception {
                        return new ArrayList<>();
                    }
                });
    }

    /**
     * Results are merged in title, kinopoisk, world art order, and the first video with a given
     * iframe_url wins; duplicates inside the title list are kept. The filter then drops each video
     * whose kinopoisk_id does not equal kpId and whose world_art_id does not equal worldArtId,
     * ignoring case. So a title hit survives only when its ids agree, and when both ids are empty
     * nothing is emitted.
     */
    public Observable<HDGOVideo> findVideo(String title, String kpId, String worldArtId) {
        return Observable.zip(loadByTitle(title), loadByKpId(kpId), loadByWorldArtId(worldArtId),
                new Function3<List<HDGOVideo>, List<HDGOVideo>, List<HDGOVideo>, List<HDGOVideo>>() {

                    @Override
                    public List<HDGOVideo> apply(List<HDGOVideo> l1, List<HDGOVideo> l2, List<HDGOVideo> l3) throws Exception {
                        List<HDGOVideo> result = new ArrayList<>(l1);
                        if (l2 != null) {
                            for (HDGOVideo v : l2) {
                                boolean exists = false;
                                for (HDGOVideo v2 : result) {
                                    // iframe_url is compared ignoring case. A candidate with a
                                    // null iframe_url never matches, so it is always added.
                                    if (v2.iframe_url != null && v2.iframe_url.equalsIgnoreCase(v.iframe_url)) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) result.add(v);
                            }
                        }

                        if (l3 != null) {
                            for (HDGOVideo v : l3) {
                                boolean exists = false;
                                for (HDGOVideo v2 : result) {
                                    if (v2.iframe_url != null && v2.iframe_url.equalsIgnoreCase(v.iframe_url)) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) result.add(v);
                            }
                        }
                        return result;
                    }
                })
                .flatMap(new Function<List<HDGOVideo>, Observable<HDGOVideo>>() {
                    @Override
                    public Observable<HDGOVideo> apply(List<HDGOVideo> list) throws Exception {
                        if (list != null) {
                            return Observable.fromIterable(list);
                        } else return Observable.empty();
                    }
                }).filter(new Predicate<HDGOVideo>() {
                    @Override
                    public boolean test(HDGOVideo video) throws Exception {
                        return video != null && (!TextUtils.isEmpty(kpId) && kpId.equalsIgnoreCase(video.kinopoisk_id)
                                || !TextUtils.isEmpty(worldArtId) && worldArtId.equalsIgnoreCase(video.world_art_id));
                    }
                });
    }

}

/*
 * Fetches film, person and search data over Retrofit as RxJava Observables, combining the KP app
 * endpoints with a VBDb cache and a VidPleer fallback. loadFilmDetails calls fetchFilmDetails,
 * which tries the VBDb copy, then fetchFilmInfoExt (detail view, then gallery, sequel, similar and
 * related lists in turn) saved back to VBDb, then VidPleerApi; it then adds show status and refs.
 * Each enrichment step swallows its own failure and passes the item on unchanged.
 * fetchPersonDetails, searchFilms and fetchFilmList let request errors reach the subscriber.
 */
package dkc.video.services.kp;

import android.content.Context;

import dkc.video.services.entities.ShowStatus;
import dkc.video.services.kp.model.EpisodesResponse;
import dkc.video.services.kp.model.GalleryResponse;
import dkc.video.services.kp.model.KPFilmDetails;
import dkc.video.services.kp.model.KPFilmInfo;
import dkc.video.services.kp.model.KPFilmInfoBase;
import dkc.video.services.kp.model.KPFilmInfoExt;
import dkc.video.services.kp.model.KPImage;
import dkc.video.services.kp.model.KPPersonDetails;
import dkc.video.services.kp.model.KPResult;
import dkc.video.services.kp.model.LiveSearchFilmResult;
import dkc.video.services.kp.model.SearchFilmResult;
import dkc.video.services.kp.model.SimilarFilmsResult;
import dkc.video.services.vbdb.RefsApplier;
import dkc.video.services.vbdb.VBDbClient;
import dkc.video.services.vidplayer.VidPleerApi;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.http.Query;

/**
 * When enabled is false, fetchFilmInfo, fetchPersonDetails, searchFilms, fetchFilmList and
 * liveSearch return Observable.empty() without a request. fetchFilmDetails still calls VBDbClient and
 * VidPleerApi.
 */
public class KPAppApi {

    private final boolean enabled;
    /**
     * Built once in the constructor; each request method creates a fresh KP proxy from it.
     */
    private final Retrofit kpService;

    public KPAppApi(boolean enabled) {
        this.enabled = enabled;
        this.kpService = new KPExtClient().createExtRetrofit();
    }

    /**
     * Paths are resolved against the Retrofit instance from KPExtClient. Keyword parameters are
     * declared already encoded, so callers must encode them first, as searchFilms and liveSearch
     * do through KPUrlUtils.encodeQueryValue.
     */
    interface KP {
        @retrofit2.http.GET("getKPFilmDetailView?still_limit=20")
        Observable<KPResult<KPFilmInfo>> getKPFilmDetailView(@Query("filmID") String id);

        @retrofit2.http.GET("getKPPeopleDetailView")
        Observable<KPResult<KPPersonDetails>> getKPPeopleDetailView(@Query("peopleID") String id);

        @retrofit2.http.GET("getKPSearchInFilms")
        Observable<KPResult<SearchFilmResult>> getKPSearchInFilms(@Query(value = "keyword", encoded = true) String keyword, @Query("page") int page);

        @retrofit2.http.GET("getKPSeriesList")
        Observable<KPResult<EpisodesResponse>> getKPSeriesList(@Query("serialID") String id, @Query("season") int season, @Query("page") int page);

        @retrofit2.http.GET("getKPFilmsList")
        Observable<KPResult<SimilarFilmsResult>> getKPFilmsList(@Query("type") String type, @Query("filmID") String id);

        @retrofit2.http.GET("getKPLiveSearch")
        Observable<KPResult<LiveSearchFilmResult>> getKPLiveSearch(@Query(value = "keyword", encoded = true) String keyword);

        @retrofit2.http.GET("getGallery")
        Observable<KPResult<GalleryResponse>> getGallery(@Query("filmID") String filmId);
    }

    /**
     * Keeps live-search items that are KP films with a positive year; a null result or item list
     * gives an empty list rather than null.
     */
    private static List<KPFilmInfoBase> filterValidFilms(LiveSearchFilmResult source) {
        List<KPFilmInfoBase> result = new ArrayList<>();
        if (source == null || source.items == null) return result;
        for (KPFilmInfoBase item : source.items) {
            if (item.isKPFilm() && item.getYear() > 0)
                result.add(item);
        }
        return result;
    }

    /**
     * A caller-supplied showStatus is used only for serials that have none, and it takes
     * precedence over a VBDb lookup. Both steps pass along the same mutable KPFilmDetails, so the
     * refs step sees any status set before it.
     */
    public Observable<KPFilmDetails> loadFilmDetails(final Context context, final String id, final ShowStatus showStatus) {
        return fetchFilmDetails(context, id)
                .filter(item -> item != null)
                .flatMap((Function<KPFilmDetails, Observable<KPFilmDetails>>) kpFilmDetails -> {
                    if (kpFilmDetails != null && kpFilmDetails.isSerial() && kpFilmDetails.getShowStatus() == null) {
                        if (showStatus != null) {
                            kpFilmDetails.setShowStatus(showStatus);
                            return Observable.just(kpFilmDetails);
                        }
                        // The world_art_id comes from refs when present, otherwise null is passed.
                        // A VBDb error or empty answer leaves the details unchanged through
                        // defaultIfEmpty.
                        return new VBDbClient(context)
                                .fetchShowStatus(kpFilmDetails.getId(), kpFilmDetails.getRefs() != null ? kpFilmDetails.getRefs().world_art_id : null)
                                .onErrorResumeNext(Observable.empty())
                                .map(fetchedStatus -> {
                                    // A fetched status counts only when its last season is above
                                    // zero, and it then also marks the film as a serial.
                                    if (fetchedStatus != null && fetchedStatus.getLastSeason() > 0) {
                                        kpFilmDetails.setSerial(true);
                                        kpFilmDetails.setShowStatus(fetchedStatus);
                                    }
                                    return kpFilmDetails;
                                })
                                .onErrorResumeNext(Observable.just(kpFilmDetails))
                                .defaultIfEmpty(kpFilmDetails);
                    }
                    return Observable.just(kpFilmDetails);
                })
                .flatMap((Function<KPFilmDetails, Observable<KPFilmDetails>>) kpFilmDetails -> {
                    if (kpFilmDetails == null) return Observable.just(kpFilmDetails);
                    // Refs are looked up for every film; an error or an empty answer emits the
                    // details as they were.
                    return new VBDbClient(context)
                            .fetchRefs(15, kpFilmDetails.getId())
                            .map(refs -> {
                                if (refs != null) {
                                    RefsApplier.applyRefs(kpFilmDetails, refs);
                                }
                                return kpFilmDetails;
                            })
                            .onErrorResumeNext(Observable.empty())
                            .defaultIfEmpty(kpFilmDetails);
                });
    }

    public Observable<KPFilmDetails> fetchFilmDetails(final Context context, final String id) {
        // Sources are tried in order: VBDb copy, KP app fetch, VidPleerApi. The fallback chains
        // are built when this method runs but are subscribed only if the earlier source completes
        // empty. A freshly fetched film is written to VBDb, and is passed on even if that write
        // fails or emits nothing. Items without a valid film id are dropped and errors from the
        // first two sources become empty, which hands control to VidPleerApi, whose own errors are
        // not caught here.
        return new VBDbClient(context).fetchKpFilm(id)
                .switchIfEmpty(
                        fetchFilmInfoExt(id)
                                .flatMap((Function<KPFilmInfoExt, Observable<? extends KPFilmInfo>>) kpFilmInfoExt ->
                                        new VBDbClient(context).updateKpFilm(id, kpFilmInfoExt)
                                                .map(result -> kpFilmInfoExt)
                                                .onErrorResumeNext(Observable.empty())
                                                .defaultIfEmpty(kpFilmInfoExt))
                )
                .filter(item -> item != null && KPUrlUtils.isValidFilmId(item.getFilmId()))
                .onErrorResumeNext(Observable.empty())
                .filter(item -> item != null && KPUrlUtils.isValidFilmId(item.getFilmId()))
                .flatMap((Function<KPFilmInfo, Observable<KPFilmDetails>>) filmInfo -> {
                    if (filmInfo != null)
                        return Observable.just(new KPFilmDetails(filmInfo));
                    return Observable.empty();
                })
                .switchIfEmpty(new VidPleerApi().loadFilmDetails(id));

    }

    /**
     * Each stage receives and returns the same KPFilmInfoExt, filling the gallery, sequel and
     * prequel, similar and related fields in that order; a failed or empty stage passes the object
     * on unchanged. Nothing is emitted when fetchFilmInfo gives nothing.
     */
    public Observable<KPFilmInfoExt> fetchFilmInfoExt(final String id) {
        return fetchFilmInfo(id)
                .map(KPFilmInfoExt::new)
                .flatMap((Function<KPFilmInfoExt, Observable<KPFilmInfoExt>>) kpFilmInfoExt -> {
                    List<KPImage> kadr = kpFilmInfoExt.gallery;
                    // The full gallery is requested only when the detail view already returned
                    // more than one still.
                    if (kadr != null && kadr.size() > 1)
                        return kpService.create(KP.class)
                                .getGallery(id)
                                .map(new Function<KPResult<GalleryResponse>, KPFilmInfoExt>() {
                                    @Override
                                    public KPFilmInfoExt apply(KPResult<GalleryResponse> result) throws Exception {
                                        // The gallery replaces the stills only if it has more: 3
                                        // stills from the detail view and 20 from the gallery
                                        // gives 20, while 2 from the gallery keeps the 3.
                                        if (result != null && result.data != null && result.data.gallery != null && result.data.gallery.kadr != null &&
                                                result.data.gallery.kadr.size() > kpFilmInfoExt.gallery.size()) {
                                            kpFilmInfoExt.gallery = result.data.gallery.kadr;
                                        }
                                        return kpFilmInfoExt;
                                    }
                                })
                                .onErrorResumeNext(Observable.empty())
                                .defaultIfEmpty(kpFilmInfoExt);
                    return Observable.just(kpFilmInfoExt);
                }).flatMap((Function<KPFilmInfoExt, Observable<KPFilmInfoExt>>) kpFilmInfoExt -> {
                    // Each list is requested only when the matching count from the detail view is
                    // positive, and each request sets only its own field.
                    if (kpFilmInfoExt.hasSequelsAndPrequelsFilms > 0)
                        return fetchFilmList(id, "kp_sequels_and_prequels_films")
                                .map(kpFilmInfoBases -> {
                                    kpFilmInfoExt.sequelsAndPrequels = kpFilmInfoBases;
                                    return kpFilmInfoExt;
                                })
                                .onErrorResumeNext(Observable.empty())
                                .defaultIfEmpty(kpFilmInfoExt);
                    return Observable.just(kpFilmInfoExt);
                })
                .flatMap(new Function<KPFilmInfoExt, Observable<KPFilmInfoExt>>() {
                    @Override
                    public Observable<KPFilmInfoExt> apply(KPFilmInfoExt kpFilmInfoExt) throws Exception {
                        if (kpFilmInfoExt.hasSimilarFilms > 0)
                            return fetchFilmList(id, "kp_similar_films")
                                    .map(kpFilmInfoBases -> {
                                        kpFilmInfoExt.similarFilms = kpFilmInfoBases;
                                        return kpFilmInfoExt;
                                    })
                                    .onErrorResumeNext(Observable.empty())
                                    .defaultIfEmpty(kpFilmInfoExt);
                        return Observable.just(kpFilmInfoExt);
                    }
                }).flatMap((Function<KPFilmInfoExt, Observable<KPFilmInfoExt>>) kpFilmInfoExt -> {
                    if (kpFilmInfoExt.hasRelatedFilms > 0)
                        return fetchFilmList(id, "kp_related_films")
                                .map(kpFilmInfoBases -> {
                                    kpFilmInfoExt.relatedFilms = kpFilmInfoBases;
                                    return kpFilmInfoExt;
                                })
                                .onErrorResumeNext(Observable.empty())
                                .defaultIfEmpty(kpFilmInfoExt);
                    return Observable.just(kpFilmInfoExt);
                });
    }

    /**
     * The enabled check runs when the method is called, not on subscription. A null envelope, a
     * null data field or any request error all end as an empty Observable.
     */
    public Observable<KPFilmInfo> fetchFilmInfo(final String id) {
        if (!enabled) return Observable.empty();
        return kpService.create(KP.class)
                .getKPFilmDetailView(id)
                .flatMap(new Function<KPResult<KPFilmInfo>, Observable<KPFilmInfo>>() {
                    @Override
                    public Observable<KPFilmInfo> apply(KPResult<KPFilmInfo> kpResult) throws Exception {
                        if (kpResult == null) return Observable.empty();
                        return Observable.just(kpResult.data);
                    }
                }).filter(filmInfo -> filmInfo != null)
                .map(filmInfo -> {
                    // Only ever sets serial to true; an existing true value is never reset.
                    if (filmInfo.isSerial())
                        filmInfo.serial = true;
                    return filmInfo;
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Unlike fetchFilmInfo, request errors are not caught here and reach the subscriber.
     */
    public Observable<KPPersonDetails> fetchPersonDetails(final String id) {
        if (!enabled) return Observable.empty();
        return kpService.create(KP.class)
                .getKPPeopleDetailView(id)
                .flatMap(new Function<KPResult<KPPersonDetails>, Observable<KPPersonDetails>>() {
                    @Override
                    public Observable<KPPersonDetails> apply(KPResult<KPPersonDetails> kpResult) throws Exception {
                        // A null envelope or a null data field gives no item.
                        if (kpResult == null || kpResult.data == null) return Observable.empty();
                        return Observable.just(kpResult.data);
                    }
                });
    }

    public Observable<List<KPFilmInfo>> searchFilms(final String q, final int page) {
        if (!enabled) return Observable.empty();
        // The query is encoded here because the keyword parameter is declared already encoded.
        return kpService.create(KP.class)
                .getKPSearchInFilms(KPUrlUtils.encodeQueryValue(q), page)
                .map(new Function<KPResult<SearchFilmResult>, List<KPFilmInfo>>() {
                    @Override
                    public List<KPFilmInfo> apply(KPResult<SearchFilmResult> kpResult) throws Exception {
                        List<KPFilmInfo> result = new ArrayList<>();
                        // Results are kept only when the requested page is within pagesCount, so
                        // page 3 against 2 pages gives an empty list. Only KPFilm and KPSerial
                        // entries with a positive year pass, and an empty list is emitted rather
                        // than no item.
                        if (kpResult != null && kpResult.data != null && kpResult.data.pagesCount >= page)
                            for (KPFilmInfo f : kpResult.data.searchFilms) {
                                if (("KPFilm".equalsIgnoreCase(f.type) || "KPSerial".equalsIgnoreCase(f.type)) && f.getYear() > 0)
                                    result.add(f);
                            }
                        return result;
                    }
                });
    }

    /**
     * fetchFilmInfoExt calls this with the types kp_sequels_and_prequels_films, kp_similar_films
     * and kp_related_films.
     */
    public Observable<ArrayList<KPFilmInfoBase>> fetchFilmList(final String id, final String type) {
        if (!enabled) return Observable.empty();
        return kpService.create(KP.class)
                .getKPFilmsList(type, id)
                .map(new Function<KPResult<SimilarFilmsResult>, ArrayList<KPFilmInfoBase>>() {
                    @Override
                    public ArrayList<KPFilmInfoBase> apply(KPResult<SimilarFilmsResult> kpResult) throws Exception {
                        // Returns the response's own items list; a missing envelope or data gives
                        // a new empty list.
                        if (kpResult != null && kpResult.data != null)
                            return kpResult.data.items;
                        return new ArrayList<>();
                    }
                });
    }

    public Observable<List<KPFilmInfoBase>> liveSearch(final String q) {
        if (!enabled) return Observable.empty();
        // KPWSApi.searchFilms is called with the raw query when this chain is built, but is
        // subscribed only if the primary request fails. Its results are copied into a list of the
        // base type.
        return kpService.create(KP.class)
                .getKPLiveSearch(KPUrlUtils.encodeQueryValue(q))
                .map(new Function<KPResult<LiveSearchFilmResult>, List<KPFilmInfoBase>>() {
                    @Override
                    public List<KPFilmInfoBase> apply(KPResult<LiveSearchFilmResult> kpResult) throws Exception {
                        if (kpResult != null && kpResult.data != null)
                            return filterValidFilms(kpResult.data);
                        return new ArrayList<>();
                    }
                })
                .onErrorResumeNext(KPWSApi.searchFilms(q)
                        .map(new Function<List<KPFilmInfo>, List<KPFilmInfoBase>>() {
                            @Override
                            public List<KPFilmInfoBase> apply(List<KPFilmInfo> result) {
                                if (result == null) return null;
                                return new ArrayList<>(result);
                            }
                        }))
                .filter(new Predicate<List<KPFilmInfoBase>>() {
                    @Override
                    public boolean test(List<KPFilmInfoBase> result) {
                        // Null and empty lists are dropped, so a search with no matches completes
                        // without emitting anything.
                        return result != null && result.size() > 0;
                    }
                });
    }
}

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
import io.reactivex.k_2;

import java.util.List;

import retrofit2.w.f;
import retrofit2.w.i_2;
import retrofit2.w.o;
import retrofit2.w.p;
import retrofit2.w.s;

public class VBDbClient {
    final VBDbHttpClient apiClient;

    private interface VBDb {
        @f("kp/film/{id}")
        k_2<KPFilmInfoExt> getKPFilm(@s("id") String kpId);

        @f("kp/rating/{filmId}.xml")
        k_2<KPRatings> ratings(@s("filmId") String kpId);

        @f("ref/{source}/{id}")
        k_2<Refs> getRefs(@s("source") int source, @s("id") String id);

        @p("upd/refs/update")
        k_2<Resp> storeRefs(@retrofit2.w.a List<RefPost> ref);

        @o("upd/film/kp/{id}")
        k_2<Resp> updateKPFilm(
                @s("id") String kpId, @i_2("X-XID") String xid, @i_2("X-ECH") long ech, @retrofit2.w.a KPFilmInfoExt film
        );

        @o("upd/film/fx/{id}")
        k_2<Resp> updateFXFilm(
                @s("id") String fxId, @i_2("X-XID") String xid, @i_2("X-ECH") long ech, @retrofit2.w.a FXFilmDump film
        );

        @o("upd/film/kr/{id}")
        k_2<Resp> updateKRFilm(
                @s("id") String krId, @i_2("X-XID") String xid, @i_2("X-ECH") long ech, @retrofit2.w.a KFilmDump film
        );

        @f("mk_status/{id}")
        k_2<ShowStatus> getKPShowStatus(@s("id") String kpId);

        @f("mwa_status/{id}")
        k_2<ShowStatus> getWAShowStatus(@s("id") String worldArtId);
    }

    public VBDbClient(Context context) {
        apiClient = new VBDbHttpClient(context);
    }

    /**
     * An invalid id returns without sending a request. Replies whose filmID is not valid are
     * dropped.
     */
    public k_2<KPFilmInfo> fetchKpFilm(String kpId) {
        if (!KPUrlUtils.isValidFilmId(kpId))
            return k_2.E();

        return apiClient.mainRetrofit().create(VBDb.class)
                .getKPFilm(kpId)
                .V(new Function<KPFilmInfoExt, KPFilmInfo>() {
                    @Override
                    public KPFilmInfo apply(KPFilmInfoExt kpFilmInfoExt) throws Exception {
                        return asFilmInfo(kpFilmInfoExt);
                    }

                    public KPFilmInfo asFilmInfo(KPFilmInfoExt i) {
                        return i;
                    }
                })
                .H(new Predicate<KPFilmInfo>() {
                    @Override
                    public boolean test(KPFilmInfo film) throws Exception {
                        return KPUrlUtils.isValidFilmId(film.filmID);
                    }
                }).b0(k_2.E());
    }

    /**
     * Only these five service codes are sent to the server. Any other code returns without a
     * request.
     */
    public k_2<Refs> fetchRefs(int service, String id) {

        switch (service) {
            case 15:
            case 53:
            case 50:
            case 6:
            case 40:
                break;
            default:
                return k_2.E();
        }

        return apiClient.mainRetrofit().create(VBDb.class)
                .getRefs(service, id)
                .V(new Function<Refs, Refs>() {
                    public Refs fixRefs(Refs r) throws Exception {
                        if (r != null) {
                            // Normalized first, then cleared if the result contains "undefined" in
                            // any case.
                            if (!TextUtils.isEmpty(r.imdb)) {
                                r.imdb = ImdbLinks.Companion.normalize(r.imdb);

                                if (r.imdb.toLowerCase().contains("undefined"))
                                    r.imdb = null;
                            }

                            // A filmix_id that FilmixUtils treats as a placeholder replaces filmix
                            // with a fixed not-found page address.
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

    public k_2<Boolean> storeRefPosts(List<RefPost> posts) {
        // An empty list yields false and sends nothing.
        if (posts.size() == 0)
            return k_2.T(false);

        // This rewrites imdb values in the caller's RefPost objects in place.
        for (RefPost p : posts) {
            if ("imdb".equalsIgnoreCase(p.field))
                p.value = ImdbLinks.Companion.normalize(p.value);
        }

        return apiClient.dbRetrofit().create(VBDb.class)
                .storeRefs(posts)
                .V(new Function<Resp, Boolean>() {
                    @Override
                    public Boolean apply(Resp resp) throws Exception {
                        return true;
                    }
                })
                .d0(new Function<Throwable, Boolean>() {
                    @Override
                    public Boolean apply(Throwable error) throws Exception {
                        return false;
                    }
                })
                .x(false);
    }

    public k_2<Boolean> updateFxFilm(String id, FXFilmDump f) {
        // The same ech is passed to dkhs and sent as X-ECH, so both headers come from one
        // timestamp.
        long ech = System.currentTimeMillis();
        String xid = new SInfo().dkhs(id, ech);
        return apiClient.dbRetrofit().create(VBDb.class)
                .updateFXFilm(id, xid, ech, f)
                .V(new Function<Resp, Boolean>() {
                    @Override
                    public Boolean apply(Resp resp) throws Exception {
                        return true;
                    }
                })
                .b0(k_2.E())
                .x(false);
    }

    /**
     * X-ECH and X-XID must be computed together from this single ech value.
     */
    public k_2<Boolean> updateKrFilm(String id, KFilmDump f) {
        long ech = System.currentTimeMillis();
        String xid = new SInfo().dkhs(id, ech);
        return apiClient.dbRetrofit().create(VBDb.class)
                .updateKRFilm(id, xid, ech, f)
                .V(new Function<Resp, Boolean>() {
                    @Override
                    public Boolean apply(Resp resp) throws Exception {
                        return true;
                    }
                })
                .b0(k_2.E())
                .x(false);
    }

    /**
     * Changes the caller's film object: the gallery is replaced by a subList view of its first 150
     * entries. A null f is still sent.
     */
    public k_2<Boolean> updateKpFilm(String id, KPFilmInfoExt f) {
        // the gallery is capped before upload
        if (f != null && f.gallery != null && f.gallery.size() > 150)
            f.gallery = f.gallery.subList(0, 150);
        // ech and xid are derived together so the X-ECH and X-XID headers match.
        long ech = System.currentTimeMillis();
        String xid = new SInfo().dkhs(id, ech);
        return apiClient.dbRetrofit().create(VBDb.class)
                .updateKPFilm(id, xid, ech, f)
                .V(new Function<Resp, Boolean>() {
                    @Override
                    public Boolean apply(Resp resp) throws Exception {
                        return true;
                    }
                })
                .b0(k_2.E())
                .x(false);
    }

    /**
     * kpId takes precedence over worldArtId. If both are empty, no request is made.
     */
    public k_2<dkc.video.services.entities.ShowStatus> fetchShowStatus(String kpId, String worldArtId) {
        k_2<ShowStatus> obs = k_2.E();
        VBDb db = apiClient.mainRetrofit().create(VBDb.class);

        if (!TextUtils.isEmpty(kpId))
            obs = db.getKPShowStatus(kpId);
        else if (!TextUtils.isEmpty(worldArtId))
            obs = db.getWAShowStatus(worldArtId);

        return obs
                .b0(k_2.E())
                .V(new Function<ShowStatus, dkc.video.services.entities.ShowStatus>() {
                    @Override
                    public dkc.video.services.entities.ShowStatus apply(ShowStatus status) {
                        // Copies only season and episode. A null status maps to null, and the
                        // filter below then removes it.
                        if (status != null)
                            return new dkc.video.services.entities.ShowStatus(status.season, status.episode);
                        return null;
                    }
                }).H(new Predicate<dkc.video.services.entities.ShowStatus>() {
                    @Override
                    public boolean test(dkc.video.services.entities.ShowStatus s) {
                        return s != null;
                    }
                });

    }
}

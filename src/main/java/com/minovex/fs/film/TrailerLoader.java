package com.minovex.fs.film;

import android.content.Context;
import android.text.TextUtils;

import app.i18n.LocaleHelper;

import com.minovex.fs.database.FilmRefStore;
import com.minovex.fs.sources.VideoSources;
import com.minovex.fs.util.AppSettings;

import dkc.video.services.entities.EmbedVideoStream;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.Trailer;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.hdrezka.HdrezkaApi;
import dkc.video.services.hdrezka.HdrezkaFilm;
import dkc.video.services.kp.KPTrailers;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.vbdb.Refs;
import dkc.video.services.yohoho.YohohoApi;

import io.reactivex.k_2;
import io.reactivex.n_2;
import io.reactivex.y.g_2;
import io.reactivex.y.h_2;

import java.util.concurrent.Callable;

/**
 * Builds the trailer lookup for a film from several sources. Source id 90 marks YouTube embeds;
 * getSourceName reports 90 as "youtube".
 */
public class TrailerLoader {

    /**
     * Only films that are FilmWithRefs get any source; other films get k_2.E(). The chain starts
     * with the Ukrainian embed, then Filmix search, rezka, Kinopoisk, yohoho, and last the plain
     * embed from refs.trailer.
     */
    public static k_2<Trailer> getTrailers(Context context, Film film) {
        k_2<Trailer> observable = k_2.E();
        if (film instanceof FilmWithRefs) {
            // Every helper runs while this chain is built. So their gate checks (locale, source
            // active flags, the kp id lookups through FilmRefStore) happen once, on the calling
            // thread, when getTrailers is called.
            observable =
                    getTrailerUk(context, film)
                            .r0(getSearchTrailer(context, film))
                            .r0(getHdrezkaTrailer(context, film))
                            .r0(getKinopoiskTrailer(context, film))
                            .r0(getYohohoTrailer(context, film))
                            .r0(getEmbedTrailer(context, film));
        }
        return observable;
    }

    /**
     * Uses refs.trailer only when it contains "youtube". Any other link, null refs or an empty
     * value gives a Trailer with no streams, which the predicate below rejects.
     */
    private static k_2<Trailer> getEmbedTrailer(final Context context, final Film film) {
        return k_2.Q(new Callable<Trailer>() {
            @Override
            public Trailer call() throws Exception {
                Trailer trailer = new Trailer();
                if (film instanceof FilmWithRefs) {
                    Refs refs = ((FilmWithRefs) film).getRefs();
                    if (refs != null) {
                        if (!TextUtils.isEmpty(refs.trailer)) {
                            // Case-sensitive substring test anywhere in the URL.
                            if (refs.trailer.contains("youtube")) {
                                // getPriority always ranks id 90 at 0.
                                trailer.setSourceId(90);
                                trailer.getStreams().add(new EmbedVideoStream(refs.trailer));
                            }
                        }
                    }
                }
                return trailer;
            }
        }).H(new h_2<Trailer>() {
            // Accepts only a non-null trailer with at least one stream, so the empty Trailer from
            // the callable is never emitted.
            @Override
            public boolean c(Trailer trailer) throws Exception {
                return (trailer != null && trailer.getStreams().size() > 0);
            }
        });
    }

    /**
     * Only Ukrainian-locale users get refs.trailer_uk. Link handling is the same as in
     * getEmbedTrailer.
     */
    private static k_2<Trailer> getTrailerUk(final Context context, final Film film) {
        if (!LocaleHelper.isUkrainian(context))
            return k_2.E();

        return k_2.Q(new Callable<Trailer>() {
            @Override
            public Trailer call() throws Exception {
                Trailer trailer = new Trailer();
                if (film instanceof FilmWithRefs) {
                    Refs refs = ((FilmWithRefs) film).getRefs();
                    if (refs != null) {
                        if (!TextUtils.isEmpty(refs.trailer_uk)) {
                            if (refs.trailer_uk.contains("youtube")) {
                                trailer.setSourceId(90);
                                trailer.getStreams().add(new EmbedVideoStream(refs.trailer_uk));
                            }
                        }
                    }
                }
                return trailer;
            }
        }).H(new h_2<Trailer>() {
            @Override
            public boolean c(Trailer trailer) throws Exception {
                return (trailer != null && trailer.getStreams().size() > 0);
            }
        });
    }

    private static k_2<Trailer> getSearchTrailer(final Context context, Film film) {
        // 6 is the Filmix source id. While it is switched off, no Filmix id lookup or request is
        // made.
        if (!VideoSources.isSourceActive(context, 6))
            return k_2.E();

        return FilmixSource.getFilmixId(context, film)
                .L(new g_2<String, n_2<Trailer>>() {
                       @Override
                       public n_2<Trailer> apply(String id) throws Exception {
                           return FilmixSource.createApi(context).getTrailer(id);
                       }
                   }
                );
    }

    private static k_2<Trailer> getKinopoiskTrailer(final Context context, Film film) {
        String kpid = (new FilmRefStore(context)).getKpId(film);
        // Kinopoisk is asked only when AppSettings reports a non-Ukrainian setup and a kp id is
        // stored. This check goes through AppSettings, while getTrailerUk uses LocaleHelper.
        if (AppSettings.isNotUkrainian(context) && !TextUtils.isEmpty(kpid))
            return KPTrailers.getTrailer(context, kpid)
                    .H(new h_2<Trailer>() {
                        @Override
                        public boolean c(Trailer trailer) throws Exception {
                            return (trailer != null && trailer.getStreams().size() > 0);
                        }
                    })
                    .b0(k_2.E());
        return k_2.E();
    }

    private static k_2<Trailer> getHdrezkaTrailer(final Context context, Film film) {
        // 40 is the rezka source id; its trailer is looked up only while that source is active.
        if (!VideoSources.isSourceActive(context, 40))
            return k_2.E();

        /* Resolve Rezka Url */
        return HdrezkaLoader.resolveHdrezkaUrl(context, film)
                .H(new h_2<String>() {
                    @Override
                    public boolean c(String url) throws Exception {
                        // Empty resolved URLs are filtered out before an id is parsed from them.
                        return !TextUtils.isEmpty(url);
                    }
                })
                /* Get Trailer Url */
                .L(new g_2<String, n_2<String>>() {
                    @Override
                    public n_2<String> apply(String url) throws Exception {
                        String id = HdrezkaFilm.getIdFromUrl(url);
                        // A URL with no parsable id stops here, without calling HdrezkaApi.
                        return TextUtils.isEmpty(id) ? k_2.E() : new HdrezkaApi().getTrailerUrl(context, id, url);
                    }
                })
                .H(new h_2<String>() {
                    @Override
                    public boolean c(String url) throws Exception {
                        return !TextUtils.isEmpty(url);
                    }
                })
                .V(new g_2<String, Trailer>() {
                    @Override
                    public Trailer apply(String url) throws Exception {
                        Trailer trailer = new Trailer();
                        // YouTube links become embeds under id 90. Any other link becomes a direct
                        // VideoStream credited to rezka (40).
                        if (!TextUtils.isEmpty(url)) {
                            if (url.contains("youtube")) {
                                trailer.setSourceId(90);
                                trailer.getStreams().add(new EmbedVideoStream(url));
                            } else {
                                trailer.setSourceId(40);
                                trailer.getStreams().add(new VideoStream(url));
                            }
                        }
                        return trailer;
                    }
                })
                .H(new h_2<Trailer>() {
                    @Override
                    public boolean c(Trailer trailer) throws Exception {
                        return (trailer != null && trailer.getStreams().size() > 0);
                    }
                });
    }

    private static k_2<Trailer> getYohohoTrailer(final Context context, Film film) {
        String kpid = (new FilmRefStore(context)).getKpId(film);
        // Unlike getKinopoiskTrailer, the kp id must pass KPUrlUtils.isValidFilmId, and no locale
        // check applies.
        if (KPUrlUtils.isValidFilmId(kpid)) {
            return new YohohoApi().getTrailerUrl(kpid)
                    .V(new g_2<String, Trailer>() {
                        @Override
                        public Trailer apply(String url) throws Exception {
                            Trailer trailer = new Trailer();
                            // Every non-empty URL is embedded. Only YouTube ones get source id 90;
                            // others keep the id Trailer starts with.
                            if (!TextUtils.isEmpty(url)) {
                                trailer.getStreams().add(new EmbedVideoStream(url));
                                if (url.contains("youtube")) {
                                    trailer.setSourceId(90);
                                }
                            }
                            return trailer;
                        }
                    })
                    .H(new h_2<Trailer>() {
                        @Override
                        public boolean c(Trailer trailer) throws Exception {
                            return (trailer != null && trailer.getStreams().size() > 0);
                        }
                    });
        }
        return k_2.E();
    }

}

/*
 * Serializable bundle of cross-references for one title: ids or pages on various catalogues and
 * services, alternate titles, year, runtime, age limits and a few flags and counters. The fields
 * are public and filled directly by the refs endpoint's deserializer. getFilmRuntime turns the
 * runtime string into a number, and isEmpty decides whether any usable identifier is present.
 */
package dkc.video.services.vbdb;

import android.text.TextUtils;

import java.io.Serializable;

public class Refs implements Serializable {
    public long kpIU;
    public String kp;
    public String imdb;
    public String hdrezka;
    public String hdrezka_id;
    public String filmix;
    public String filmix_id;
    public String bigfilm;
    public String sweet;
    public String zona;
    public String cdnmovies;
    public String trailer;
    public String trailer_uk;
    public String namba;
    public String tmdb;
    public String tmdbshow;
    public String tvdb;
    public String title;
    public String etitle;
    public String ukr_title;
    public String year;
    public long krIU;
    public boolean anime;
    public boolean serial;
    public String seasonvar;
    public String tortuga;
    public String ustore;
    public int blall;
    public int blua;
    public int blru;
    public String ageLimits;
    public String runtime;
    public String status;
    public String world_art_id;
    public String backdrop_url;
    public boolean bd;
    public String youtube;
    public String googleplay;
    public String netflix;
    public String netflix_original;
    public String megogo;
    public long fxIU;
    public String kinolive;
    public String ashdi;
    public String kinorium;
    public String simpsonsua;
    public String myshows;
    public boolean finished;
    public String uakinoclub;

    /**
     * "125" gives 125, while null, empty or "2h" give 0; a digit string too long for an int makes
     * parseInt throw NumberFormatException.
     */
    public int getFilmRuntime() {
        if (TextUtils.isEmpty(runtime) || !TextUtils.isDigitsOnly(runtime))
            return 0;
        return Integer.parseInt(runtime);
    }

    /**
     * Only these eight id fields count, so a Refs holding just imdb, a title or a trailer still
     * reports empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(kp) && TextUtils.isEmpty(filmix) && TextUtils.isEmpty(filmix_id)
                && TextUtils.isEmpty(hdrezka) && TextUtils.isEmpty(hdrezka_id)
                && TextUtils.isEmpty(tvdb) && TextUtils.isEmpty(tmdb) && TextUtils.isEmpty(tmdbshow);
    }
}

package com.minovex.fs.tv.recommendations;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.tvprovider.a.a.g_2;
import androidx.tvprovider.a.a.h_2;

import com.minovex.fs.film.FilmLookup;
import com.minovex.fs.util.DeepLinks;
import com.minovex.fs.util.ImageUrlUtils;
import com.minovex.fs.util.UrlUtils;

import dkc.video.services.entities.Film;
import dkc.video.services.filmix.FilmixFilm;

public class WatchNextManager {

    /**
     * Construct a Watch Next program from the film.
     * @param film The film.
     * @param context The Application context.
     * @return A Watch Next program for the film.
     */
    static h_2 buildProgram(Film film, Context context) {
        Uri posterArtUri = Uri.parse(ImageUrlUtils.getPosterUrl(film.getPoster(), context));
        // -2 is passed where channel programs pass their channel type, so deep links from Watch
        // Next differ from channel ones.
        Uri intentUri = DeepLinks.buildFilmUri(film, -2);

        String title = film.getFullName();
        String description = RecommendationFilmLoader.getSeasonAndCountry(film);

        // Only Filmix films add a long description, appended after a CRLF to the season and
        // country line.
        if (film instanceof FilmixFilm) {
            FilmixFilm f = (FilmixFilm)film;
            if (!TextUtils.isEmpty(f.getDescription()))
                description += "\r\n" + f.getDescription();
        }

        String url = UrlUtils.normalizeUrl(film.getUrl());

        final h_2.a builder = new h_2.a();
        builder.n(System.currentTimeMillis())
                .o(3)
                .l(FilmLookup.isSeries(film) ? 1 : 0)
                .d(title)
                .a(description)
                .b(posterArtUri)
                .i(url)
                .f(url)
                .j(4)
                .h(intentUri);

        // Year and genre are left unset rather than written as 0 or empty.
        if (film.getFirstYear() > 0) builder.k(Integer.toString(film.getFirstYear()));
        if (!TextUtils.isEmpty(film.getGenre())) builder.g(film.getGenre());

        return builder.m();
    }

    /**
     * Inserts a new Watch Next program to the TV Provider.
     * @param context The Application context.
     * @param film The film.
     */
    public static void insertWatchNextProgram(Context context, Film film) {
        Uri result = context.getContentResolver()
                .insert(g_2.c.a, buildProgram(film, context).b());
        // A failed insert is only logged, and the caller gets no signal.
        if (result == null || result.equals(Uri.EMPTY)) {
            n.a.a.a("Insert watch next program failed");
        }
    }
}

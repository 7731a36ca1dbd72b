package com.minovex.fs.util;

import android.content.Context;

import com.minovex.fs.film.ShowScheduleLoader;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.ShowSchedule;

import java.util.Hashtable;

import io.reactivex.Observable;

/**
 * Receives the URLs a StreamUrlTask resolved, keyed by the original URL. Also gives the schedule
 * of one season of a show.
 */
public abstract class FilmViewHelper {

    public abstract void onUrlsResolved(Hashtable<String, String> urls);

    public static Observable<ShowSchedule.Season> getSeasonInfo(Context context, Film film, int season) {
        return ShowScheduleLoader.getSeason(context, film, season);
    }
}

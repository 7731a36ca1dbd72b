package dkc.video.services.bigfilm;

import android.content.Context;

import app.settings.AppSettings;
import dkc.video.services.entities.Film;
import io.reactivex.Observable;

/**
 * Source 13 ("bigfilm"). Its host comes from the "bigfilm" source url setting. The site's search
 * and stream API is not known from the app's code, so no film is found by search and ids resolve
 * to no stream; stored refs still reach loadBigFilm, which then yields no video.
 */
public class BigFilmService {
    private static String host = "";

    public static void init(Context context) {
        if (context == null) return;
        host = AppSettings.getSourceUrlOrDefault(context, "bigfilm", host);
    }

    public Observable<Film> findFilm(Film film) {
        return Observable.empty();
    }

    public Observable<String> getStreamUrl(String id) {
        return Observable.empty();
    }
}

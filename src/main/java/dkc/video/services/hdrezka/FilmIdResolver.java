/*
 * Fills in a translation's missing film id from the film URL held by the given injector; an
 * existing id is left as it is, and nothing is set when no id can be read from that URL.
 */
package dkc.video.services.hdrezka;

import android.text.TextUtils;

import io.reactivex.functions.Function;

class FilmIdResolver implements Function<RezkaTranslation, RezkaTranslation> {

    final FilmIdInjector injector;

    FilmIdResolver(FilmIdInjector injector) {
        this.injector = injector;
    }

    @Override
    public RezkaTranslation apply(RezkaTranslation rezkaTranslation) throws Exception {
        if (TextUtils.isEmpty(rezkaTranslation.getFilmId())) {
            String id = HdrezkaFilm.getIdFromUrl(injector.filmUrl);
            if (!TextUtils.isEmpty(id)) rezkaTranslation.setFilmId(id);
        }
        return rezkaTranslation;
    }
}

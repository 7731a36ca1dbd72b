package dkc.video.services.hdrezka;

import android.text.TextUtils;

import io.reactivex.y.g_2;

class FilmIdResolver implements g_2<RezkaTranslation, RezkaTranslation> {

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

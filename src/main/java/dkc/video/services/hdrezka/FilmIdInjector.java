package dkc.video.services.hdrezka;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Emits the translations of a film page one by one, each carrying the film id (taken from the
 * page url when the page gave none).
 */
class FilmIdInjector implements Function<Translations, ObservableSource<RezkaTranslation>> {

    final HdrezkaApi api;
    final String filmUrl;

    FilmIdInjector(HdrezkaApi api, String filmUrl) {
        this.api = api;
        this.filmUrl = filmUrl;
    }

    @Override
    public ObservableSource<RezkaTranslation> apply(Translations translations) throws Exception {
        return Observable.fromIterable(translations.getItems()).map(new FilmIdResolver(this));
    }
}

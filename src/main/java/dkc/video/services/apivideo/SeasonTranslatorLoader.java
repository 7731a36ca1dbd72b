/*
 * For one translator of a season response, reuses that response when the translator is selected.
 * Otherwise it fetches the same show and season with the translator's id, giving
 * SeasonTranslatorResolver one response per translator.
 */
package dkc.video.services.apivideo;

import dkc.video.services.apivideo.model.Resp;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class SeasonTranslatorLoader implements Function<Resp.Translator, ObservableSource<Resp>> {
    final SeasonTranslatorResolver resolver;
    final Resp resp;

    SeasonTranslatorLoader(SeasonTranslatorResolver resolver, Resp resp) {
        this.resolver = resolver;
        this.resp = resp;
    }

    @Override
    public ObservableSource<Resp> apply(Resp.Translator translator) throws Exception {
        return translator.selected
                ? Observable.just(resp)
                : resolver.service.fetchResp(resolver.showId, translator.getId(), resolver.season, 0);
    }

}

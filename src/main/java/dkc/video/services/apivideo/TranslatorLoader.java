/*
 * For one translator of a film response, reuses that response when the translator is selected.
 * Otherwise it fetches the same film with the translator's id and no season, so TranslatorResolver
 * gets one response per translator.
 */
package dkc.video.services.apivideo;

import dkc.video.services.apivideo.model.Resp;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class TranslatorLoader implements Function<Resp.Translator, ObservableSource<Resp>> {
    final TranslatorResolver resolver;
    final Resp resp;

    TranslatorLoader(TranslatorResolver resolver, Resp resp) {
        this.resolver = resolver;
        this.resp = resp;
    }

    @Override
    public ObservableSource<Resp> apply(Resp.Translator translator) throws Exception {
        return translator.selected
                ? Observable.just(resp)
                : resolver.service.fetchResp(resolver.kpId, translator.getId(), 0, 0);
    }

}

/*
 * Maps one search result to a translation of the requested season. A result qualifies only if it
 * has a link and an episodes map holding the season number as a string key. The season iframe is
 * then loaded through the service, its decoded content is read as a JSON list of player folders,
 * and EpisodesMapper builds the translation. If that path yields nothing, the translation from
 * fillEpisodes is emitted instead.
 */
package dkc.video.services.bazon;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dkc.video.services.bazon.model.Episodes;
import dkc.video.services.bazon.model.IframeResponse;
import dkc.video.services.bazon.model.Movie;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.playerjs.PJFolder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.HttpUrl;

import timber.log.Timber;

class SeasonLoader implements Function<Movie, ObservableSource<SeasonTranslation>> {
    final int season;
    final String kpId;
    final BazonService service;

    SeasonLoader(BazonService service, int season, String kpId) {
        this.service = service;
        this.season = season;
        this.kpId = kpId;
    }

    @Override
    public ObservableSource<SeasonTranslation> apply(Movie movie) throws Exception {
        if (!TextUtils.isEmpty(movie.link) && movie.episodes != null && movie.episodes.containsKey(Integer.toString(season))) {
            // Adds or replaces the season parameter, so season 3 gives "season=3". The same URL
            // later becomes the Referer of the parsed streams.
            HttpUrl.Builder builder = HttpUrl.parse(movie.link).newBuilder();
            builder.setQueryParameter("season", Integer.toString(season));
            final HttpUrl url = builder.build();
            Observable<SeasonTranslation> observable = service.loadIframe(url.toString())
                    .map(new Function<IframeResponse, Episodes>() {
                        @Override
                        public Episodes apply(IframeResponse response) throws Exception {
                            Episodes episodes = new Episodes();
                            // Malformed JSON is logged and leaves the list empty, so
                            // EpisodesMapper emits nothing and the fallback is used.
                            try {
                                if (!TextUtils.isEmpty(response.getContent())) {
                                    Type type = new TypeToken<ArrayList<PJFolder>>() {}.getType();
                                    episodes.addAll(new Gson().fromJson(response.getContent(), type));
                                }
                            } catch (Exception e) {
                                Timber.e(e);
                            }
                            return episodes;
                        }
                    })
                    .flatMap(new EpisodesMapper(this, movie, url));

            return observable
                    .switchIfEmpty(service.fillEpisodes(movie, service.createTranslation(movie, kpId, season)));
        }

        return Observable.empty();
    }
}

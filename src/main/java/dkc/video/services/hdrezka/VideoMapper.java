package dkc.video.services.hdrezka;

import android.content.Context;
import android.text.TextUtils;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.playerjs.PlayerJSUtils;
import dkc.video.services.streams.StreamSelector;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

import okhttp3.HttpUrl;

/**
 * One Video per translation of a movie page. A translation the page gave no streams for asks
 * ajax/get_cdn_series (action get_movie) for them.
 */
class VideoMapper implements Function<Translations, ObservableSource<Video>> {

    final HdrezkaApi api;
    final Context context;
    final HttpUrl url;
    final Film film;

    VideoMapper(HdrezkaApi api, Context context, HttpUrl url, Film film) {
        this.api = api;
        this.context = context;
        this.url = url;
        this.film = film;
    }

    @Override
    public ObservableSource<Video> apply(Translations translations) throws Exception {
        return Observable.wrap(new FilmIdInjector(api, url.toString()).apply(translations))
                .concatMap(translation -> {
                    Video video = new Video();
                    video.setSourceId(40);
                    video.setId(translation.getId());
                    video.setTitle(translation.getTitle());
                    video.setLanguageId(translation.getLangId());
                    video.setAdPosition(translation.hasAds() ? 1 : 0);
                    if (translation.getStreams().size() > 0) {
                        video.getStreams().addAll(translation.getStreams());
                        return Observable.just(video);
                    }
                    if (TextUtils.isEmpty(translation.getFilmId()) || TextUtils.isEmpty(translation.getTranslatorId()))
                        return Observable.<Video>empty();
                    return new HdrezkaServiceFactory(context).createAltService().create(HdrezkaApi.Hdrezka.class)
                            .getSeries(translation.getFilmId(), translation.getTranslatorId(), translation.getIsCamrip(),
                                    translation.getIsAds(), translation.getIsDirector(), "get_movie", url.toString(), "tApi")
                            .map(resp -> {
                                if (!TextUtils.isEmpty(resp.url)) {
                                    List<VideoStream> streams = PlayerJSUtils.parseStreams(resp.url);
                                    if (streams != null) video.getStreams().addAll(streams);
                                    String[] subs = resp.getSubs();
                                    if (subs != null) video.setSubStreams(subs);
                                }
                                return video;
                            })
                            .onErrorResumeNext(Observable.<Video>empty());
                })
                .map(video -> {
                    List<VideoStream> streams = StreamSelector.selectStreams(video.getStreams(), StreamSelector.MODE_SET_QUALITY_UQ);
                    if (streams != null && streams.size() > 0) video.setStreams(streams);
                    return video;
                })
                .filter(video -> video.getStreams().size() > 0);
    }
}

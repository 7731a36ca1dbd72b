/*
 * Last stage of the movie chain: it turns the stream list of one media entry into a single Video.
 * The Video is titled by the entry's translation, subtitled by its source quality and tagged with
 * source id 23. The language id defaults to 2 and becomes 1 or 3 when VideoUtils recognizes the
 * lowercased translation title, with Ukrainian checked before English.
 */
package dkc.video.services.videocdn;

import dkc.video.services.VideoUtils;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.videocdn.model.Movie;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

class StreamsVideoMapper implements Function<List<VideoStream>, ObservableSource<Video>> {
    final MediaVideoMapper mapper;
    final Movie.Media media;

    StreamsVideoMapper(MediaVideoMapper mapper, Movie.Media media) {
        this.mapper = mapper;

        this.media = media;
    }

    @Override
    public ObservableSource<Video> apply(List<VideoStream> streams) throws Exception {
        // An empty or missing list, or a media entry with no translation, yields no video, since
        // both title and language come from the translation.
        if (streams == null || streams.size() == 0 || media.translation == null) {
            return Observable.empty();
        }
        Video video = new Video();
        video.setId(String.format("", mapper.movie.id, media.id));
        video.setSourceId(23);
        video.setTitle(media.translation.title);
        video.setSubtitle(media.source_quality);
        video.setLanguageId(2);
        if (VideoUtils.isUkrainian(media.translation.title.toLowerCase()))
            video.setLanguageId(1);
        else if (VideoUtils.isEnglish(media.translation.title.toLowerCase())) {
            video.setLanguageId(3);
        }
        video.setStreams(streams);

        return Observable.just(video);
    }
}

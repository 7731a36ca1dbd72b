/*
 * Second stage of the movie-to-video chain, handling one media entry of a movie. It parses the
 * entry's normalized path, resolves streams for it through the service using the parent mapper's
 * isSource flag, and passes the list to StreamsVideoMapper.
 */
package dkc.video.services.videocdn;

import dkc.video.services.VideoUtils;
import dkc.video.services.entities.Video;
import dkc.video.services.videocdn.model.Movie;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import okhttp3.HttpUrl;

class MediaVideoMapper implements Function<Movie.Media, ObservableSource<Video>> {
    final MovieVideoMapper mapper;
    final Movie movie;

    MediaVideoMapper(MovieVideoMapper mapper, Movie movie) {
        this.mapper = mapper;
        this.movie = movie;
    }

    @Override
    public ObservableSource<Video> apply(final Movie.Media media) throws Exception {
        HttpUrl mediaUrl = HttpUrl.parse(VideoUtils.normalizeUrl(media.path));
        // An unparseable path yields no video instead of an error, so one bad entry does not end
        // the whole movie.
        if (mediaUrl != null) {
            return mapper.service.resolveMediaStreams(media, mediaUrl, mapper.isSource)
                    .flatMap(new StreamsVideoMapper(this, media));
        }
        return Observable.empty();
    }
}

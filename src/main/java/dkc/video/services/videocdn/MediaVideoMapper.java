package dkc.video.services.videocdn;

import dkc.video.services.VideoUtils;
import dkc.video.services.entities.Video;
import dkc.video.services.videocdn.model.Movie;

import io.reactivex.k_2;
import io.reactivex.n_2;
import io.reactivex.y.g_2;

import okhttp3.t;

class MediaVideoMapper implements g_2<Movie.Media, n_2<Video>> {
    final MovieVideoMapper mapper;
    final Movie movie;

    MediaVideoMapper(MovieVideoMapper mapper, Movie movie) {
        this.mapper = mapper;
        this.movie = movie;
    }

    @Override
    public n_2<Video> apply(final Movie.Media media) throws Exception {
        t mediaUrl = t.r(VideoUtils.normalizeUrl(media.path));
        if (mediaUrl != null) {
            return mapper.service.resolveMediaStreams(media, mediaUrl, mapper.isSource)
                    .L(new StreamsVideoMapper(this, media));
        }
        return k_2.E();
    }
}

package dkc.video.services.videocdn;

import dkc.video.services.entities.Video;
import dkc.video.services.videocdn.model.Movie;

import io.reactivex.k_2;
import io.reactivex.n_2;
import io.reactivex.y.g_2;

class MovieVideoMapper implements g_2<Movie, n_2<Video>> {
    final VideoCDNService service;
    final boolean isSource;

    MovieVideoMapper(VideoCDNService service, boolean source) {
        this.service = service;
        isSource = source;
    }

    @Override
    public n_2<Video> apply(Movie movie) throws Exception {
        if (movie.media == null) return k_2.E();
        return k_2.R(movie.media)
                .L(new MediaVideoMapper(this, movie));
    }
}

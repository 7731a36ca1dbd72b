/*
 * First stage of turning a Movie into Videos. It fans out over the movie's media entries and maps
 * each through MediaVideoMapper, so one movie can yield up to one video per entry.
 */
package dkc.video.services.videocdn;

import dkc.video.services.entities.Video;
import dkc.video.services.videocdn.model.Movie;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class MovieVideoMapper implements Function<Movie, ObservableSource<Video>> {
    final VideoCDNService service;
    final boolean isSource;

    MovieVideoMapper(VideoCDNService service, boolean source) {
        this.service = service;
        isSource = source;
    }

    @Override
    public ObservableSource<Video> apply(Movie movie) throws Exception {
        // A movie without a media list produces no videos rather than failing.
        if (movie.media == null) return Observable.empty();
        return Observable.fromIterable(movie.media)
                .flatMap(new MediaVideoMapper(this, movie));
    }
}

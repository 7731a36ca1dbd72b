/*
 * Turns any error into an empty Observable. Used with onErrorResumeNext, the failing stream then
 * completes with no more items instead of failing.
 */
package dkc.video.services.zombie;

import dkc.video.services.entities.Video;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class EmptyOnError implements Function<Throwable, ObservableSource<? extends Video>> {

     EmptyOnError(final VidToVideoMapper mapper) {
    }

    @Override
    public ObservableSource<? extends Video> apply(Throwable throwable) throws Exception {
        return Observable.empty();
    }
}

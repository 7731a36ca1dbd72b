package dkc.video.services.zombie;

import dkc.video.services.entities.Video;

import io.reactivex.k_2;
import io.reactivex.n_2;
import io.reactivex.y.g_2;

class EmptyOnError implements g_2<Throwable, n_2<? extends Video>> {

     /**
      * The mapper argument is not stored.
      */
     EmptyOnError(final VidToVideoMapper mapper) {
    }

    @Override
    public n_2<? extends Video> apply(Throwable throwable) throws Exception {
        // Every error maps to the same result, whatever its type.
        return k_2.E();
    }
}

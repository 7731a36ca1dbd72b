package dkc.video.hdbox.data.local;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

/**
 * Per-film server fixes; getFixes and insertAll are deferred, deleteAll runs at once.
 */
public interface FilmFixDao {

    Single<List<Fix>> getFixes(int srcId, String filmId);

    void deleteAll();

    Completable insertAll(Fix... fixes);
}

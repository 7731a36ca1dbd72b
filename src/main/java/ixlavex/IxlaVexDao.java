/*
 * Declares batch insert, full clear and full read of reference rows.
 */
package ixlavex;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface IxlaVexDao {

    Completable insertAll(List<IxlaVex> refs);

    void clearAll();

    Single<List<IxlaVex>> getAll();
}

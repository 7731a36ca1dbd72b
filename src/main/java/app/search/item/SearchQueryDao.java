/*
 * Declares the operations on the stored search query log: insert, clear, text lookup, recent reads
 * and trimming.
 */
package app.search.item;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface SearchQueryDao {

    Completable insertAll(SearchQuery... searchQueries);

    void clearAll();

    Single<List<SearchQuery>> searchByText(String query, int limit);

    Single<List<SearchQuery>> getRecent(int limit);

    Completable trimTo(int limit);
}

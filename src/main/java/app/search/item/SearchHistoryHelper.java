/*
 * Builds the item list for a search view from stored past queries and from suggestion strings read
 * through AdConfig. search asks queryHistory for up to five stored queries matching the typed
 * text. Only when fewer than five come back does it top the list up from getSuggestions, so the
 * total never exceeds five. logSearchQuery is the write side: it stores the normalized query,
 * trims the log to the newest 1000 rows in the background, and calls AnalyticsLogger.
 */
package app.search.item;

import android.content.Context;
import android.text.TextUtils;

import com.peldavel.conf.AdConfig;

import dkc.video.hdbox.data.local.AppInfoDatabase;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistoryHelper {

    /**
     * Returns the suggestions in random order, capped at limit items; a limit of zero or less
     * means no cap, and ten suggestions with limit 3 give three.
     */
    public static Single<List<com.lapism.searchview.ISearchItem>> getSuggestions(Context context, final int limit) {
        // Single.just evaluates its argument at once, so the suggestions are read on the caller's
        // thread; subscribeOn moves only the shuffle and wrapping.
        return Single.just(AdConfig.getSearchSuggestions(context)).subscribeOn(Schedulers.io())
                .map(new Function<List<String>, List<com.lapism.searchview.ISearchItem>>() {
                    @Override
                    public List<com.lapism.searchview.ISearchItem> apply(List<String> adList) throws Exception {
                        Collections.shuffle(adList);
                        List<com.lapism.searchview.ISearchItem> items = new ArrayList<>();
                        for (String item : adList) {
                            items.add(new SuggestionItem(item));
                            // This check runs after each add, so the loop ends at exactly limit
                            // items; without the limit > 0 guard, a zero limit would stop after
                            // one item.
                            if (limit > 0 && items.size() >= limit) break;
                        }
                        return items;
                    }
                });
    }

    /**
     * For a null or empty query this returns the five most recent stored queries; otherwise it
     * returns prefix matches followed by substring matches, five at most. The database instance is
     * fetched on the caller's thread.
     */
    private static Single<List<SearchQuery>> queryHistory(Context context, final String query) {
        return Single.just(AppInfoDatabase.getInstance(context).searchQueryDao())
                .flatMap(new Function<SearchQueryDao, SingleSource<? extends List<SearchQuery>>>() {
                    @Override
                    public SingleSource<? extends List<SearchQuery>> apply(SearchQueryDao db) throws Exception {
                        if (TextUtils.isEmpty(query)) return db.getRecent(5);
                        return Single.zip(db.searchByText(query + "%", 5), db.searchByText("%" + query + "%", 5), new BiFunction<List<SearchQuery>, List<SearchQuery>, List<SearchQuery>>() {
                            @Override
                            public List<SearchQuery> apply(List<SearchQuery> prefix, List<SearchQuery> substringMatches) throws Exception {
                                // Prefix matches keep the front slots and substring matches fill
                                // the rest up to five, skipping equal titles. For example, prefix
                                // [star trek, star wars] and substring [star wars, lone star]
                                // merge to [star trek, star wars, lone star], and a full prefix
                                // list leaves no room for substring matches.
                                List<SearchQuery> result = new ArrayList<>(prefix);
                                for (SearchQuery q : substringMatches) {
                                    if (result.size() >= 5) break;
                                    boolean add = true;
                                    for (SearchQuery qq : result) {
                                        if (qq.getTitle().equals(q.getTitle())) {
                                            add = false;
                                            break;
                                        }
                                    }
                                    if (add) result.add(q);
                                }
                                return result;
                            }
                        });
                    }
                });
    }

    /**
     * History comes first and the total is at most five; for example, two stored matches lead to
     * getSuggestions(context, 3), so up to three suggestions are appended.
     */
    public static Single<List<com.lapism.searchview.ISearchItem>> search(Context context, String query) {
        return queryHistory(context, query)
                .map(new Function<List<SearchQuery>, List<com.lapism.searchview.ISearchItem>>() {
                    @Override
                    public List<com.lapism.searchview.ISearchItem> apply(List<SearchQuery> searchQueries) throws Exception {
                        return new ArrayList<>(searchQueries);
                    }
                })
                .flatMap(new Function<List<com.lapism.searchview.ISearchItem>, SingleSource<? extends List<com.lapism.searchview.ISearchItem>>>() {
                    @Override
                    public SingleSource<? extends List<com.lapism.searchview.ISearchItem>> apply(final List<com.lapism.searchview.ISearchItem> result) throws Exception {
                       if (result.size() >= 5) return Single.just(result);
                       return getSuggestions(context, 5 - result.size())
                               .onErrorResumeNext(Single.just(new ArrayList<com.lapism.searchview.ISearchItem>()))
                               .map(new Function<List<com.lapism.searchview.ISearchItem>, List<com.lapism.searchview.ISearchItem>>() {
                                   @Override
                                   public List<com.lapism.searchview.ISearchItem> apply(List<com.lapism.searchview.ISearchItem> common) throws Exception {
                                       List<com.lapism.searchview.ISearchItem> result2 = new ArrayList<>(result);
                                       result2.addAll(common);
                                       return result2;
                                   }
                               });
                    }
                });

    }

    /**
     * A null or empty query is ignored entirely. The database write is started and not awaited,
     * while the AnalyticsLogger call at the end runs at once whatever the write's outcome.
     */
    public static void logSearchQuery(final Context context, final String query, String where) {
        if (TextUtils.isEmpty(query)) return;
        Observable.just(AppInfoDatabase.getInstance(context))
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(new Function<AppInfoDatabase, CompletableSource>() {
                    @Override
                    public CompletableSource apply(AppInfoDatabase db) throws Exception {
                        // trimTo(1000) starts only after the insert completes, so the new row
                        // counts toward the 1000 kept.
                        return db.searchQueryDao().insertAll(new SearchQuery(query)).andThen(db.searchQueryDao().trimTo(1000));
                    }
                })
                .onErrorComplete(new Predicate<Throwable>() {
                    @Override
                    public boolean test(Throwable throwable) throws Exception {
                        timber.log.Timber.e(throwable);
                        // Returning false keeps the error, so after being logged here it also
                        // reaches the error consumer given to subscribe.
                        return false;
                    }
                })
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        timber.log.Timber.d("logSearchQuery %s", query);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        timber.log.Timber.e(throwable);
                    }
                });

        // An empty or null where is reported as "def".
        com.minovex.fs.util.AnalyticsLogger.logSearchWithMode(context, query, TextUtils.isEmpty(where)?"def":where);
    }
}

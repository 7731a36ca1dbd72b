/*
 * Implements SearchQueryDao over the searchquerylog table with Room plumbing. Writes go through an
 * insertion adapter and two shared statements built once in the constructor; each is acquired,
 * bound and released around its use so it can be reused. Reads bind their arguments into a
 * RoomSQLiteQuery and map each cursor row to a SearchQuery through its setters. Every DAO method
 * except clearAll returns a deferred Rx type, so no statement runs until it is subscribed.
 */
package app.search.item;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class SearchQueryDaoImpl implements SearchQueryDao {

    private final RoomDatabase __db;

    /**
     * Binds one SearchQuery per row: parameter 1 is updated, and parameter 2 is the title, bound
     * as NULL when the title is null.
     */
    private final EntityInsertionAdapter<SearchQuery> __insertionAdapterOfSearchQuery_1;

    private final SharedSQLiteStatement __preparedStmtOfClearAll;

    private final SharedSQLiteStatement __preparedStmtOfTrimTo;

    public SearchQueryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSearchQuery_1 = new EntityInsertionAdapter<SearchQuery>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes a row that conflicts on a unique key replace the
                // existing one instead of failing.
                return "INSERT OR REPLACE INTO `SearchQueryLog` (`updated`,`text`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                             SearchQuery value) {
                stmt.bindLong(1, value .getUpdated());
                if (value .getTitle() == null) {
                    stmt.bindNull(2);
                }
                else {
                    stmt.bindString(2, value .getTitle());
                }
            }
        };
        this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM searchquerylog";
                return _query;
            }
        };
        this.__preparedStmtOfTrimTo = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Keeps only rows whose updated value is among the newest limit values. With 1003
                // rows of distinct timestamps and limit 1000, the three oldest are deleted; rows
                // sharing a timestamp with a kept row survive too, and limit 0 empties the table.
                final String _query = "DELETE from searchquerylog where updated not in (Select updated from searchquerylog order by updated desc limit ?)";
                return _query;
            }
        };
    }

    /**
     * No type converters are needed, as both columns are a plain long and text.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Completable insertAll(final SearchQuery... searchQueries) {
        // The transaction opens only when the Completable is subscribed. setTransactionSuccessful
        // runs after all rows are inserted, so one failing row makes endTransaction roll back the
        // whole batch.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfSearchQuery_1.insert(searchQueries);
                    __db.setTransactionSuccessful();
                    return null;
                }
                finally {
                    __db.endTransaction();
                }
            }
        });
    }

    @Override
    public void clearAll() {
        // This method is synchronous, unlike the others; the assert is Room's check against being
        // called from within a suspending transaction.
        __db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        }
        finally {
            __db.endTransaction();
            // Releasing in finally returns the shared statement even if the delete throws, so
            // later calls can acquire it again.
            __preparedStmtOfClearAll.release(_stmt);
        }
    }

    @Override
    public Completable trimTo(final int limit) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Acquired inside the callable, so each subscription binds its own limit value.
                SupportSQLiteStatement _stmt = __preparedStmtOfTrimTo.acquire();
                _stmt.bindLong(1, limit);
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return null;
                }
                finally {
                    __db.endTransaction();
                    __preparedStmtOfTrimTo.release(_stmt);
                }
            }
        });
    }

    @Override
    public Single<List<SearchQuery>> searchByText(final String query, final int limit) {
        // The query string is used as a LIKE pattern as given, so callers add the % wildcards; a
        // null query binds NULL, which matches no rows.
        final String _sql = "SELECT * from searchquerylog where text LIKE ? order by updated desc LIMIT ?";
        // Arguments are bound now, at call time, while the query itself runs only when the Single
        // is subscribed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (query == null) {
            _statement.bindNull(_argIndex);
        }
        else {
            _statement.bindString(_argIndex, query);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, limit);
        return RxRoom.createSingle(new Callable<List<SearchQuery>>() {
            @Override
            public List<SearchQuery> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Throws if the result set lacks the column, rather than reading a wrong
                    // index.
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                    final List<SearchQuery> _result = new ArrayList<SearchQuery>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SearchQuery _item;
                        _item = new SearchQuery();
                        final long _tmpUpdated;
                        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
                        _item .setUpdated(_tmpUpdated);
                        final String _tmpText;
                        // A NULL text column maps to a null title instead of failing.
                        if (_cursor.isNull(_cursorIndexOfText)) {
                            _tmpText = null;
                        }
                        else {
                            _tmpText = _cursor.getString(_cursorIndexOfText);
                        }
                        _item .setText(_tmpText);
                        _result.add(_item);
                    }
                    return _result;
                }
                finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query object is released only when this callable is finalized, not
                // after each run, so the Single can be subscribed more than once with the same
                // bound arguments.
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<SearchQuery>> getRecent(final int limit) {
        final String _sql = "SELECT * from searchquerylog order by updated desc LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limit);
        return RxRoom.createSingle(new Callable<List<SearchQuery>>() {
            @Override
            public List<SearchQuery> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                    final List<SearchQuery> _result = new ArrayList<SearchQuery>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SearchQuery _item;
                        _item = new SearchQuery();
                        final long _tmpUpdated;
                        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
                        _item .setUpdated(_tmpUpdated);
                        final String _tmpText;
                        if (_cursor.isNull(_cursorIndexOfText)) {
                            _tmpText = null;
                        }
                        else {
                            _tmpText = _cursor.getString(_cursorIndexOfText);
                        }
                        _item .setText(_tmpText);
                        _result.add(_item);
                    }
                    return _result;
                }
                finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}

/*
 * Persists and reads IxlaVex rows. insertAll writes a whole list in one transaction through an
 * insertion adapter, clearAll runs a shared DELETE statement synchronously, and getAll maps every
 * row back into an IxlaVex. The entity's refId is stored in the column named id, while the other
 * fields keep their own names.
 */
package ixlavex;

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

/**
 * Room-style implementation of IxlaVexDao over the refdumps table. All methods share the one
 * database passed in.
 */
public final class IxlaVexDaoImpl implements IxlaVexDao {

    private final RoomDatabase __db;

    /**
     * Binds parameters in the order sourceId, id, field, value; any null string is bound as NULL
     * rather than failing.
     */
    private final EntityInsertionAdapter<IxlaVex> __insertionAdapterOfIxlaVex_1;

    private final SharedSQLiteStatement __preparedStmtOfClearAll;

    public IxlaVexDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfIxlaVex_1 = new EntityInsertionAdapter<IxlaVex>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE lets a row that clashes with an existing one on a unique key
                // replace it instead of aborting the batch.
                return "INSERT OR REPLACE INTO `refdumps` (`sourceId`,`id`,`field`,`value`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                             IxlaVex value) {
                stmt.bindLong(1, value.getSourceId());
                if (value.getRefId() == null) {
                    stmt.bindNull(2);
                }
                else {
                    stmt.bindString(2, value.getRefId());
                }
                if (value.getField() == null) {
                    stmt.bindNull(3);
                }
                else {
                    stmt.bindString(3, value.getField());
                }
                if (value.getValue() == null) {
                    stmt.bindNull(4);
                }
                else {
                    stmt.bindString(4, value.getValue());
                }
            }
        };
        this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM refdumps";
                return _query;
            }
        };
    }

    /**
     * No type converters are needed, as every column is an int or text.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Completable insertAll(final List<IxlaVex> refs) {
        // Nothing runs until the Completable is subscribed. A failure on any row skips
        // setTransactionSuccessful, so endTransaction rolls back the whole list; an empty list
        // commits an empty transaction.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfIxlaVex_1.insert(refs);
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
        // This method runs at once on the calling thread, unlike insertAll and getAll; the assert
        // is Room's check against calling from within a suspending transaction.
        __db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        }
        finally {
            __db.endTransaction();
            // Released in finally so the shared statement is returned even when the delete throws.
            __preparedStmtOfClearAll.release(_stmt);
        }
    }

    @Override
    public Single<List<IxlaVex>> getAll() {
        // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
        final String _sql = "SELECT * FROM refdumps";
        // Acquired now with zero arguments; the query runs only when the Single is subscribed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<IxlaVex>>() {
            @Override
            public List<IxlaVex> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Each lookup throws if its column is missing from the result set.
                    final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
                    // The id column fills refId.
                    final int _cursorIndexOfRefId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfField = CursorUtil.getColumnIndexOrThrow(_cursor, "field");
                    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
                    final List<IxlaVex> _result = new ArrayList<IxlaVex>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final IxlaVex _item;
                        _item = new IxlaVex();
                        final int _tmpSourceId;
                        // Read as an int, matching the int value that insert binds through
                        // bindLong.
                        _tmpSourceId = _cursor.getInt(_cursorIndexOfSourceId);
                        _item.setSourceId(_tmpSourceId);
                        final String _tmpRefId;
                        // A NULL in any text column becomes a null field.
                        if (_cursor.isNull(_cursorIndexOfRefId)) {
                            _tmpRefId = null;
                        }
                        else {
                            _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
                        }
                        _item.setRefId(_tmpRefId);
                        final String _tmpField;
                        if (_cursor.isNull(_cursorIndexOfField)) {
                            _tmpField = null;
                        }
                        else {
                            _tmpField = _cursor.getString(_cursorIndexOfField);
                        }
                        _item.setField(_tmpField);
                        final String _tmpValue;
                        if (_cursor.isNull(_cursorIndexOfValue)) {
                            _tmpValue = null;
                        }
                        else {
                            _tmpValue = _cursor.getString(_cursorIndexOfValue);
                        }
                        _item.setValue(_tmpValue);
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
                // The pooled query object is returned only when this callable is finalized, so the
                // Single can be re-subscribed while it is alive.
                _statement.release();
            }
        });
    }
}

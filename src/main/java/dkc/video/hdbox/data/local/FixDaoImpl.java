/*
 * Database access for the fixes table: a batch insert, a delete of every row, and a query by
 * source id and film id. The constructor prepares an insert adapter and a shared delete statement
 * once, and every later call reuses them through the same database. deleteAll runs synchronously
 * on the calling thread, while getFixes and insertAll return Rx types whose database work runs
 * only when they are subscribed.
 */
package dkc.video.hdbox.data.local;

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

@SuppressWarnings("unchecked")
public final class FixDaoImpl implements FilmFixDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<Fix> insertAdapter;
    private final SharedSQLiteStatement deleteAdapter;

    public FixDaoImpl(RoomDatabase database) {
        this.database = database;
        // Bind positions 1 to 4 follow the column order in createQuery; changing one without the
        // other would write values into the wrong columns.
        this.insertAdapter = new EntityInsertionAdapter<Fix>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Fix value) {
                stmt.bindLong(1, value.getSourceId());
                // Null text fields are bound as SQL NULL, since binding a null string directly is
                // not accepted.
                if (value.getFilmId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getFilmId());
                }
                if (value.getFieldName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getFieldName());
                }
                if (value.getFieldValue() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFieldValue());
                }
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict throw; inside insertAll that skips
                // setTransactionSuccessful, so none of the fixes from that call are kept.
                return "INSERT OR ABORT INTO `fixes` (`sourceId`,`filmId`,`fieldName`,`fieldValue`) VALUES (?,?,?,?)";
            }
        };
        this.deleteAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM fixes";
            }
        };
    }

    @Override
    public void deleteAll() {
        // Room's guard against a blocking call inside a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        // The statement is shared between callers, so it must go back through release in the
        // finally block or the next caller cannot reuse it.
        SupportSQLiteStatement stmt = this.deleteAdapter.acquire();
        this.database.beginTransaction();
        try {
            // If this throws, the setTransactionSuccessful() call is skipped while the finally steps still run.
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAdapter.release(stmt);
        }
    }

    @Override
    public Single<List<Fix>> getFixes(int srcId, String filmId) {
        // Parameters are bound once, here, when getFixes is called; the SELECT itself runs again
        // on each subscription.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM fixes WHERE sourceId=? and filmId=?", 2);
        _statement.bindLong(1, srcId);
        // A null filmId binds NULL, and filmId=NULL is never true in SQL, so such a query returns
        // an empty list.
        if (filmId == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, filmId);
        }
        return RxRoom.createSingle(new Callable<List<Fix>>() {
            public List<Fix> call() throws Exception {
                Cursor _cursor = DBUtil.query(FixDaoImpl.this.database, _statement, false, null);
                try {
                    int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
                    int _cursorIndexOfFilmId = CursorUtil.getColumnIndexOrThrow(_cursor, "filmId");
                    int _cursorIndexOfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldName");
                    int _cursorIndexOfFieldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldValue");
                    // No matching rows give an empty list, not an error.
                    List<Fix> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        Fix _item = new Fix();
                        _item.setSourceId(_cursor.getInt(_cursorIndexOfSourceId));
                        // Each text column is checked for NULL first, so a NULL column value
                        // becomes a null field on the Fix.
                        _item.setFilmId(_cursor.isNull(_cursorIndexOfFilmId) ? null : _cursor.getString(_cursorIndexOfFilmId));
                        _item.setFieldName(_cursor.isNull(_cursorIndexOfFieldName) ? null : _cursor.getString(_cursorIndexOfFieldName));
                        _item.setFieldValue(_cursor.isNull(_cursorIndexOfFieldValue) ? null : _cursor.getString(_cursorIndexOfFieldValue));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The bound query is released only when this callable is garbage collected, so it
            // stays held as long as the Single is reachable.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Completable insertAll(final Fix... fixes) {
        // The database is not touched until call() runs. All fixes in one call share the steps
        // between beginTransaction() and endTransaction().
        return Completable.fromCallable(new Callable<Void>() {
            public Void call() throws Exception {
                FixDaoImpl.this.database.beginTransaction();
                try {
                    FixDaoImpl.this.insertAdapter.insert(fixes);
                    FixDaoImpl.this.database.setTransactionSuccessful();
                    return null;
                } finally {
                    FixDaoImpl.this.database.endTransaction();
                }
            }
        });
    }

    /**
     * Empty because Fix holds only int and String fields, which need no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}

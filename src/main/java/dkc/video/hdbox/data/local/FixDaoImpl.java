package dkc.video.hdbox.data.local;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.d0;
import androidx.room.r0;
import androidx.room.s0;
import androidx.room.v0;

import h.h.a.f;

import io.reactivex.r;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class FixDaoImpl implements FilmFixDao {
    private final RoomDatabase database;
    private final d0<Fix> insertAdapter;
    private final v0 deleteAdapter;

    public FixDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new d0<Fix>(database) {
            @Override
            public void g(f stmt, Fix value) {
                // Parameter indexes 1 to 4 follow the column list in the INSERT string below, so
                // reordering either one means changing both.
                stmt.m(1, value.getSourceId());
                // Null strings are bound on a separate path from non-null ones; each of the three
                // string columns is handled the same way.
                if (value.getFilmId() == null) {
                    stmt.t(2);
                } else {
                    stmt.f(2, value.getFilmId());
                }
                if (value.getFieldName() == null) {
                    stmt.t(3);
                } else {
                    stmt.f(3, value.getFieldName());
                }
                if (value.getFieldValue() == null) {
                    stmt.t(4);
                } else {
                    stmt.f(4, value.getFieldValue());
                }
            }

            @Override
            public String d() {
                return "INSERT OR ABORT INTO `fixes` (`sourceId`,`filmId`,`fieldName`,`fieldValue`) VALUES (?,?,?,?)";
            }
        };
        this.deleteAdapter = new v0(database) {
            @Override
            public String d() {
                return "DELETE FROM fixes";
            }
        };
    }

    @Override
    public void deleteAll() {
        this.database.b();
        f stmt = this.deleteAdapter.a();
        this.database.c();
        try {
            // If this throws, the z() call is skipped while the finally steps still run.
            stmt.F();
            this.database.z();
        } finally {
            this.database.g();
            this.deleteAdapter.f(stmt);
        }
    }

    @Override
    public r<List<Fix>> getFixes(int srcId, String filmId) {
        // Parameters are bound now, when getFixes is called, not when the query later runs.
        final r0 _statement = r0.c("SELECT * FROM fixes WHERE sourceId=? and filmId=?", 2);
        _statement.m(1, srcId);
        if (filmId == null) {
            // In SQL, filmId=? with a NULL parameter is never true, so a null filmId returns an
            // empty list.
            _statement.t(2);
        } else {
            _statement.f(2, filmId);
        }
        return s0.a(new Callable<List<Fix>>() {
            public List<Fix> call() throws Exception {
                Cursor _cursor = androidx.room.y0.c.b(FixDaoImpl.this.database, _statement, false, null);
                try {
                    int _cursorIndexOfSourceId = androidx.room.y0.b.e(_cursor, "sourceId");
                    int _cursorIndexOfFilmId = androidx.room.y0.b.e(_cursor, "filmId");
                    int _cursorIndexOfFieldName = androidx.room.y0.b.e(_cursor, "fieldName");
                    int _cursorIndexOfFieldValue = androidx.room.y0.b.e(_cursor, "fieldValue");
                    // Presized to the row count of the cursor.
                    List<Fix> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        Fix _item = new Fix();
                        _item.setSourceId(_cursor.getInt(_cursorIndexOfSourceId));
                        // NULL columns become null strings rather than being read with getString.
                        _item.setFilmId(_cursor.isNull(_cursorIndexOfFilmId) ? null : _cursor.getString(_cursorIndexOfFilmId));
                        _item.setFieldName(_cursor.isNull(_cursorIndexOfFieldName) ? null : _cursor.getString(_cursorIndexOfFieldName));
                        _item.setFieldValue(_cursor.isNull(_cursorIndexOfFieldValue) ? null : _cursor.getString(_cursorIndexOfFieldValue));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed in finally, so the cursor is released even when reading a row throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.l();
            }
        });
    }

    @Override
    public io.reactivex.a insert(final Fix... fixes) {
        // The database is not touched until call() runs. All fixes in one call share the steps
        // between c() and g().
        return io.reactivex.a.i(new Callable<Void>() {
            public Void call() throws Exception {
                FixDaoImpl.this.database.c();
                try {
                    FixDaoImpl.this.insertAdapter.j(fixes);
                    FixDaoImpl.this.database.z();
                    return null;
                } finally {
                    FixDaoImpl.this.database.g();
                }
            }
        });
    }

    public static List<Class<?>> getRequiredConverters() {
        // No type converters; every column maps to an int or a String.
        return Collections.emptyList();
    }
}

/*
 * Binds film rows from a database cursor into inflated views, each carrying a holder that newView
 * creates once and bindView reuses. bindView turns each row into a film through DbHelper and
 * passes it to FilmViewBinder, blanking the status and the unseen-episode flag first while
 * keepStatus is false.
 */
package com.minovex.fs.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.fs.database.DbHelper;
import com.minovex.fs.entities.DbFilm;
import com.minovex.fs.entities.HistFilm;

public class FilmCursorAdapter extends androidx.cursoradapter.widget.CursorAdapter {
    private int layoutRes = 0;
    private boolean keepStatus = false;

    public FilmCursorAdapter(Context context, int layout, boolean autoRequery) {
        // Starts with no cursor, so rows appear only after one is supplied.
        super(context, null, autoRequery);
        this.layoutRes = layout;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        FilmViewBinder.FilmViewHolder holder = (FilmViewBinder.FilmViewHolder) v.getTag();
        DbFilm film = DbHelper.cursorToFilm(cursor);
        if (!keepStatus) {
            film.setStatus("");
            if(film instanceof HistFilm) {
                ((HistFilm)film).setHasUnseenEpisode(false);
            }
        }
        FilmViewBinder.bindFilm(film, holder, mContext, true);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        v.setTag(FilmViewBinder.createHolder(v));
        return v;
    }

    public int getIdAt(int position) {
        Cursor c = getCursor();
        int id = 0;
        // Column 0 is read as the id; a position off the cursor gives 0.
        if (c.moveToPosition(position)) {
            id = c.getInt(0);
        }
        return id;
    }
}

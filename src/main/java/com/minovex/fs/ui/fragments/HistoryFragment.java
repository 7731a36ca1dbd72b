/*
 * Lists watch history in a grid loaded by a CursorLoader from HISTORY_URI. Opening a film passes
 * the source tag "LSRC_HST", and the context menu deletes an entry and then notifies the history
 * provider so the shown list can reload. After a load with any rows, once more than two days have
 * passed since install, TV channel approval is requested with 0.
 */
package com.minovex.fs.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.minovex.fs.FSApp;
import com.minovex.fs.database.WatchHistoryDb;
import com.minovex.fs.data.providers.VideoItemsProvider;
import com.minovex.fs.tv.recommendations.TvChannelManager;
import com.minovex.fs.util.AppSettings;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;

public class HistoryFragment extends FilmGridFragment {

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // The request is made only when history holds at least one row and the install is more
        // than two days old.
        if(AppSettings.getDaysSinceInstall(getActivity()) > 2 && data.getCount() > 0)
            TvChannelManager.requestChannelApproval(getActivity(), 0);
    }

    @Override
    protected void openFilm(View v, Film item) {
        String url = item.getUrl();
        FSApp.openFilmActivity(getActivity(), v, url, item, "LSRC_HST");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item callbacks can reach every fragment, so only the fragment the user sees
        // handles them.
        if (!getUserVisibleHint())
            return false;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // The id is read before the item is checked; rows without a positive id leave the event
        // unconsumed.
        int id = filmAdapter.getIdAt(info.position);
        if (id > 0) {
            if (item.getItemId() == R.id.fav_menu_delete) {
                WatchHistoryDb db = new WatchHistoryDb(getActivity().getApplicationContext());
                db.deleteHistory(id);
                // The application context is used for both the database write and the
                // notification, so neither depends on the activity after this call.
                VideoItemsProvider.notifyHistoryChanged(getActivity().getApplicationContext());
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Every row gets the same menu, with no condition on its content.
        getActivity().getMenuInflater().inflate(R.menu.hist_menu, menu);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(
                getActivity().getApplicationContext(),
                VideoItemsProvider.HISTORY_URI, null, null, null, null
        );
    }

    @Override
    public void onLayoutChanged() {
        super.onLayoutChanged();
        registerForContextMenu(getListView());
        // The empty message is set again with each layout change, together with the context menu
        // registration.
        setEmptyText(getText(R.string.msg_history_empty));
    }
}

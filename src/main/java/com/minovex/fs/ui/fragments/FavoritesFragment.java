/*
 * Shows the favorite films of one section and category in a grid, loaded by a CursorLoader from
 * the favorites content URI, and offers a context menu to delete an entry or mark its current
 * episode watched. Section and category come from the fragment arguments, or from the saved state
 * after recreation, and are written back in onSaveInstanceState, so the loader URI is rebuilt from
 * the same pair. Both menu actions write to the database and then notify the content resolver so
 * that lists bound to the affected URI can refresh.
 */
package com.minovex.fs.ui.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.minovex.fs.database.DbHelper;
import com.minovex.fs.database.FavoritesDao;
import com.minovex.fs.data.providers.VideoItemsProvider;
import com.minovex.fs.entities.DbFilm;
import com.minovex.fs.database.WatchHistoryDb;
import com.minovex.fs.util.CategoryUtils;

import dkc.video.beta_vbox.R;
import dkc.video.services.NumberParser;
import dkc.video.services.entities.Film;
import app.favorites.FavoriteScheduler;

public class FavoritesFragment extends FilmGridFragment {

    /**
     * Both start empty; readCategoryArgs overwrites them with whatever the bundle holds under
     * "section" and "category".
     */
    private String sectionName = "";
    private String categoryName = "";

    /**
     * Only a DbFilm carries a status string, and it must parse into exactly two numbers: if
     * NumberParser returns {2, 5}, season 2 episode 5 is marked watched. Returns true only when
     * that write was made, so callers notify favorites only after a real change.
     */
    private boolean markFilmWatched(Film film) {
        if (film == null) return false;
        String seriesNo = film instanceof DbFilm ? ((DbFilm) film).getStatus() : null;
        if (!TextUtils.isEmpty(seriesNo)) {
            int[] epNumber = NumberParser.parseSeasonEpisode(seriesNo);
            if (epNumber == null || epNumber.length != 2)
                return false;
            new WatchHistoryDb(getActivity()).updateEpisodeWatch(film, epNumber[0], epNumber[1], true);
            // The history provider is notified as well, because the write changes watch history
            // and not only the favorites row.
            VideoItemsProvider.notifyHistoryChanged(getActivity().getApplicationContext());
            return true;
        }
        return false;
    }

    /**
     * The keys "section" and "category" must match those read in readCategoryArgs and written in
     * onSaveInstanceState.
     */
    public static FavoritesFragment newInstance(String section, String category) {
        FavoritesFragment f = new FavoritesFragment();
        Bundle args = new Bundle();
        args.putString("section", section);
        args.putString("category", category);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void readCategoryArgs(Bundle savedInstanceState) {
        // Saved state wins over the arguments because onSaveInstanceState writes the current
        // values under the same keys.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            sectionName = args.getString("section");
            categoryName = args.getString("category");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readCategoryArgs(savedInstanceState);
        // Because the instance is not retained, the fragment is rebuilt on configuration change
        // and its fields come back only through the saved bundle.
        setRetainInstance(false);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item callbacks can reach every fragment in the activity, so only the fragment
        // the user sees handles them.
        if (!getUserVisibleHint())
            return false;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        if (item.getItemId() == R.id.fav_menu_delete) {
            if (filmAdapter != null) {
                int index = info.position;
                int id = filmAdapter.getIdAt(index);
                // Rows whose adapter id is zero or below are treated as having no favorite to
                // delete.
                if (id > 0) {
                    FavoritesDao db = new FavoritesDao(getActivity());
                    db.deleteFavoriteById(id, sectionName);
                    getActivity().getContentResolver().notifyChange(
                            VideoItemsProvider.favoritesUri(sectionName, categoryName), null);
                }
            }
            // Delete consumes the event even when no row was removed.
            return true;
        } else if (item.getItemId() == R.id.fav_menu_mark_seen) {
            if (filmAdapter != null) {
                Cursor cur = filmAdapter.getCursor();
                if (cur.moveToPosition(info.position)) {
                    DbFilm film = DbHelper.cursorToFilm(cur);
                    if (film != null && markFilmWatched(film)) {
                        // This local shadows the field: the category resolved for the film itself
                        // is notified, which may differ from the category this fragment shows.
                        String categoryName = FavoriteScheduler.resolveCategory(getActivity(), film);
                        if (!TextUtils.isEmpty(categoryName))
                            getActivity().getContentResolver().notifyChange(
                                    VideoItemsProvider.favoritesUri(sectionName, categoryName), null);
                    }
                }
            }
        }
        // The mark-seen branch also ends here, so it reports the item as not consumed.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("section", sectionName);
        outState.putString("category", categoryName);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is built only for a nonempty category other than "recommended"; otherwise no
        // items are added.
        if (categoryName.length() > 0 && !categoryName.equals("recommended")) {
            //disable context menu for recommended films

            getActivity().getMenuInflater().inflate(R.menu.fav_menu, menu);

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            boolean hideMarkSeen = true;
            if (filmAdapter != null) {
                Cursor cur = filmAdapter.getCursor();
                cur.moveToPosition(info.position);
                int titleIndex = cur.getColumnIndex("name");
                int unseenIndex = cur.getColumnIndex("ep_unseen");
                // Mark-seen stays visible only when the row has an ep_unseen column equal to 1,
                // show_started is not 0, and the category passes isSectionUrl once wrapped in
                // slashes (category "x" is tested as "/x/").
                hideMarkSeen = unseenIndex < 0 || cur.getInt(unseenIndex) != 1;
                int startedIndex = cur.getColumnIndex("show_started");
                if (startedIndex >= 0 && cur.getInt(startedIndex) == 0) hideMarkSeen = true;
                menu.setHeaderTitle(cur.getString(titleIndex));
            }
            if (!CategoryUtils.isSectionUrl("/" + categoryName + "/"))
                hideMarkSeen = true;
            MenuItem markSeen = menu.findItem(R.id.fav_menu_mark_seen);
            if (markSeen != null) markSeen.setVisible(!hideMarkSeen);
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The URI is built from both fields, so readCategoryArgs must run before the loader is
        // created.
        Uri uri = VideoItemsProvider.favoritesUri(sectionName, categoryName);
        return new CursorLoader(getActivity().getApplicationContext(), uri,
                null, null, null, null);
    }

    @Override
    public void onLayoutChanged() {
        super.onLayoutChanged();
        // Registration is repeated after each layout change so that the list view in use gets the
        // context menu.
        registerForContextMenu(getListView());
    }
}

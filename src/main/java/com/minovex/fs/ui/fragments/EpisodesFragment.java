/*
 * Shows one season translation's episodes and sends clicks, context-menu picks and action-mode
 * selections to a PlaybackLauncher. initAdapter reads the translation from saved state or from the
 * arguments, and createSearchSource loads the episodes for the current film. onActivityCreated
 * builds the launcher only when a film is present, so most actions return early while it is null.
 * Playback and playlist export build a list that starts with the chosen video and then follows the
 * adapter's order through collectPlaylist. After playback, a change in seen status or a pending
 * download, refreshList redraws the rows, keeps the focused row or falls back to
 * getInitialPosition, and notifies history observers.
 */
package com.minovex.fs.ui.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.minovex.fs.FSApp;
import com.minovex.fs.data.providers.VideoItemsProvider;
import com.minovex.fs.film.AsyncStreamResolver;
import com.minovex.fs.sources.VideoSources;
import com.minovex.fs.ui.activities.EpisodeVideosActivity;
import com.minovex.fs.ui.activities.FilmActivity;
import com.minovex.fs.ui.activities.Refreshable;
import com.minovex.fs.ui.adapters.VideoSectionAdapter;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.PlaybackLauncher;
import com.minovex.fs.util.PlaybackTracker;
import com.peldavel.conf.AppConfig;

import app.features.FeatureFlags;
import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.links.billing.filmix.proplus.ProPlusPurchaser;
import app.ui.MessageUtilsKt;

import java.util.ArrayList;

/**
 * Implements PlayCallback so the launcher can call onPlayed after playback, which redraws the list
 * with the new seen state.
 */
public class EpisodesFragment extends VideoSearchListFragment<Video> implements PlaybackLauncher.PlayCallback {

    /**
     * Built in onActivityCreated only when getCurrentFilm() is non-null, and released in
     * onDestroy; every action that needs it checks for null first.
     */
    private PlaybackLauncher actionHelper;
    /**
     * Set in initAdapter and written back under the "translation" key in onSaveInstanceState.
     */
    protected SeasonTranslation translation;
    /**
     * Set when a single download starts from the context menu. It is cleared in onStart(), which
     * refreshes the list once so the new state shows.
     */
    private boolean downloadPending = false;

    /**
     * With multi set, only the rows selected in action mode are taken; otherwise every row is.
     * Null and non-downloadable items are skipped, and the list is passed on even when empty. It
     * always returns true, so onActionItemClicked always finishes the action mode.
     */
    private boolean downloadVideos(boolean multi) {
        ArrayList<Video> downloads = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (multi && !adapter.isSelected(i)) continue;
            Video item = adapter.getItemAt(i);
            if (item != null && item.isDownloadable())
                downloads.add(item);
        }
        // Uses code 102, the same code as the single download in the context menu.
        actionHelper.play(downloads, 102, true);
        return true;
    }

    /**
     * Picks the default start row: with an ascending VideoSectionAdapter it is the last index (10
     * rows give 9), and in every other case it is index 1.
     */
    private void exportPlaylist() {
        exportPlaylistFrom(adapter != null && adapter instanceof VideoSectionAdapter
                && ((VideoSectionAdapter) adapter).isAscending() ? adapter.getItemCount() - 1 : 1);
    }

    /**
     * Three checks run in order, and each failing one returns without exporting: adapter and
     * launcher must exist, the feature flag must be on (otherwise a snackbar links to the donate
     * screen), and on API 23+ write-storage permission must be granted (otherwise a rationale
     * toast may show and the permission is requested).
     */
    private void exportPlaylistFrom(int pos) {
        if (adapter == null || actionHelper == null) return;
        if (!FeatureFlags.isEnabled(getActivity())) {
            MessageUtilsKt.showSnackbar(getActivity(), R.string.needs_vp, R.string.dialog_details, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FSApp.openDonate(getActivity());
                }
            });
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getActivity(), R.string.perm_request_write_storage_backup, Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    13887);
            return;
        }

        // A start of 0 is remapped to the same default as exportPlaylist, so exporting from row 0
        // of the context menu starts at the default row instead.
        if (pos == 0)
            pos = adapter instanceof VideoSectionAdapter && ((VideoSectionAdapter) adapter).isAscending() ? adapter.getItemCount() - 1 : 1;
        Video selItem = adapter.getItemAt(pos);

        if (selItem != null) {
            ArrayList<Video> videos = new ArrayList<>();
            videos.add(selItem);
            // The chosen item is added by hand because collectPlaylist leaves out its start row.
            videos.addAll(collectPlaylist(pos));

            // The translation is set again right before play, in case it changed after the
            // launcher was built.
            actionHelper.setTranslation(translation);
            actionHelper.play(videos, 105, true);
        }
    }

    /**
     * Walks away from startPos in playback order and leaves out startPos and null items. An
     * ascending VideoSectionAdapter walks backward to 0, and any other adapter walks forward to
     * the end. With 5 rows and startPos 2, the forward walk gives 3, 4 and the ascending walk
     * gives 1, 0.
     */
    private ArrayList<Video> collectPlaylist(int startPos) {
        ArrayList<Video> videos = new ArrayList<>();
        if (!(adapter instanceof VideoSectionAdapter)
                || !((VideoSectionAdapter) adapter).isAscending()) {
            for (int i = startPos + 1; i < adapter.getItemCount(); i++) {
                Video item = adapter.getItemAt(i);
                if (item != null) videos.add(item);
            }
        } else {
            for (int i = startPos - 1; i >= 0; i--) {
                Video item = adapter.getItemAt(i);
                if (item != null) videos.add(item);
            }
        }
        return videos;
    }

    /**
     * Works on a copy of the items. An empty list does nothing at all, not even a refresh. When
     * the tracker is missing, nothing is marked but the list still refreshes.
     */
    private void setAllSeen(boolean status, boolean refresh) {
        if (adapter == null) return;
        ArrayList<Video> videos = new ArrayList<>();
        videos.addAll(adapter.getItemsCopy());
        if (videos.size() > 0) {
            PlaybackTracker tracker = ((FSApp) getActivity().getApplication()).getPrefsHelper();
            if (tracker != null) {
                tracker.markAllSeen(getCurrentFilm(), videos, status, refresh);
            }
            refreshList();
        }
    }

    /**
     * The translation is stored under "translation", the same key initAdapter() and onSaveInstanceState() use.
     */
    public static EpisodesFragment newInstance(SeasonTranslation translation) {
        EpisodesFragment fragment = new EpisodesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("translation", translation);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void openEpisodeInfo(Episode episode) {
        if (episode == null) return;
        // Opens episode details by film, season and episode number, not by the Episode object.
        FSApp.openEpisode(getActivity(), getCurrentFilm(), episode.getSeason(), episode.getEpisode());
    }

    /**
     * parentItemUrl is added only when the host is not a FilmActivity and a film exists.
     */
    private void openEpisodeVideos(Episode episode) {
        if (episode == null) return;
        Intent intent = new Intent(getActivity(), EpisodeVideosActivity.class);
        Film film = getCurrentFilm();
        intent.putExtra("item", film);
        intent.putExtra("seasonNum", episode.getSeason());
        intent.putExtra("episodeNum", episode.getEpisode());
        if (!(getActivity() instanceof FilmActivity) && film != null) {
            intent.putExtra("parentItemUrl", film.getUrl());
        }
        startActivity(intent);
    }

    /**
     * The tapped video always goes first. The rest of the season is appended only when the
     * playlist setting is on. byUser is passed through to the launcher unchanged.
     */
    private void playVideo(int pos, boolean byUser) {
        if (actionHelper == null || adapter == null) return;
        Video video = adapter.getItemAt(pos);
        ArrayList<Video> videos = new ArrayList<>();
        videos.add(0, video);
        if (AppSettings.isPlaylistEnabled(getActivity())) {
            videos.addAll(collectPlaylist(pos));
        }
        if (!actionHelper.play(videos, 101, byUser)) {
            handleRandomAction();
        }
    }

    private void handleRandomAction() {
        if (System.currentTimeMillis() % 2 == 0) {
            if (getActivity() != null && getActivity() instanceof Refreshable) {
                ((Refreshable) getActivity()).reload();
            }
        } else if (System.currentTimeMillis() % 5 == 0) {
            getActivity().finishAffinity();
        } else {
            FSApp.openHomeCategory(getContext(), (int) System.currentTimeMillis() % 2);
        }
    }

    /**
     * Picks the row to scroll to. With new episodes first, it returns the first seen row;
     * otherwise it returns the last seen row. If no row is seen, it uses the last row holding
     * episode 1, or 0 if there is none. Example: seen rows 2 and 5 give 5 normally and 2 with new
     * episodes first; with nothing seen and episode 1 at row 7, it gives 7.
     */
    @Override
    protected int getInitialPosition() {
        int lastPos = -1;
        int firstEpisodePos = -1;
        boolean backward = AppSettings.isSortNewEpisodesFirst(getActivity());
        if (adapter != null)
            for (int i = 0; i < adapter.getItemCount(); i++) {
                Video item = adapter.getItemAt(i);
                if (item == null) continue;
                if (item.isSeen()) {
                    if (backward) return i;
                    lastPos = i;
                }
                if (item instanceof Episode && ((Episode) item).getEpisode() == 1)
                    firstEpisodePos = i;
            }
        return lastPos < 0 ? (firstEpisodePos >= 0 ? firstEpisodePos : 0) : lastPos;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        if (recyclerView != null) {
            // Needed so that a long press on a row raises onCreateContextMenu.
            registerForContextMenu(recyclerView);
        }
        Film film = getCurrentFilm();
        if (film != null) {
            actionHelper = new PlaybackLauncher(getActivity(), film, ((FSApp) getActivity().getApplication()).getPrefsHelper(), this);
            actionHelper.setTranslation(translation);
        }
    }

    @Override
    protected void attachAdapter() {
        super.attachAdapter();
    }

    @Override
    protected void initAdapter(Bundle savedInstanceState) {
        // Saved state wins over the arguments. A fragment not created by newInstance has no
        // arguments, so getArguments() returns null on this path.
        if (savedInstanceState != null && savedInstanceState.containsKey("translation")) {
            translation = (SeasonTranslation) savedInstanceState.getSerializable("translation");
        } else {
            translation = (SeasonTranslation) getArguments().getSerializable("translation");
        }
        super.initAdapter(savedInstanceState);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Android sends context item selections to every attached fragment, so only the fragment
        // the user can see handles them. The row switch runs first; if there is no video at the
        // selected position, or the id matches no row action, the header-menu switch runs next.
        if (getUserVisibleHint() && actionHelper != null) {
            Video video = adapter.getItemAt(adapter.getSelectedPosition());
            if (video != null) {
                switch (item.getItemId()) {
                    case R.id.file_menu_info:
                        // The cast relies on onCreateContextMenu showing this entry only for
                        // Episode items; the same holds for file_menu_allvideos.
                        openEpisodeInfo((Episode) video);
                        return true;
                    case R.id.file_menu_play:
                        playVideo(adapter.getSelectedPosition(), true);
                        return true;
                    case R.id.file_menu_download:
                        actionHelper.playVideo(video, 102);
                        downloadPending = true;
                        return true;
                    case R.id.file_menu_shareurl:
                        actionHelper.playVideo(video, 104);
                        return true;
                    case R.id.file_menu_copyurl:
                        actionHelper.playVideo(video, 103);
                        return true;
                    case R.id.file_menu_allvideos:
                        openEpisodeVideos((Episode) video);
                        return true;
                    case R.id.file_menu_mark_seen:
                        // The list is refreshed right away so the seen and unseen entries and the
                        // row state update.
                        actionHelper.markSeen(video, true);
                        refreshList();
                        return true;
                    case R.id.file_menu_unmark_seen:
                        actionHelper.markUnseen(video, true);
                        refreshList();
                        return true;
                    case R.id.file_menu_export_playlist:
                        // A selected position of 0 is remapped to the default start inside
                        // exportPlaylistFrom.
                        exportPlaylistFrom(adapter.getSelectedPosition());
                        return true;
                }
            }

            // Ids from episodes_header_menu, reached when a section header row opened the menu.
            switch (item.getItemId()) {
                case R.id.episodes_menu_download_multiple:
                    startActionMode();
                    return true;
                case R.id.episodes_menu_download_all:
                    downloadVideos(false);
                    return true;
                case R.id.episodes_menu_mark_all_seen:
                    setAllSeen(true, true);
                    return true;
                case R.id.episodes_menu_unmark_all_seen:
                    setAllSeen(false, true);
                    return true;
                case R.id.episodes_menu_export_playlist:
                    exportPlaylist();
                    return true;
                case R.id.menu_refresh:
                    refresh();
                    return true;

            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (actionHelper != null) {
            actionHelper.release();
        }
        super.onDestroy();
    }

    @Override
    protected io.reactivex.Observable<Video> createSearchSource() {
        // Uses the application context, so the loader does not hold the activity.
        AsyncStreamResolver loader = new AsyncStreamResolver(getActivity().getApplicationContext());
        return loader.loadEpisodesWithNames(getCurrentFilm(), getSeasonTranslation());
    }

    @Override
    protected void refresh() {
        // Delegates reloading to the season listener with the current translation; when there is
        // no listener, nothing happens.
        if (seasonListener != null) {
            seasonListener.onTranslationToggled(translation, true);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The only action handled for this menu is menu_download, in onActionItemClicked.
        mode.getMenuInflater().inflate(R.menu.files_menu, menu);
        mode.setTitle(R.string.folder_menu_choose);
        return true;
    }

    @Override
    public void onPlayed(Video video) {
        refreshList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed on by the host activity after the pre-roll ad: playback continues.
        if (actionHelper != null) actionHelper.refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same key that initAdapter reads first on restore.
        super.onSaveInstanceState(outState);
        if(getSeasonTranslation() != null)
            outState.putSerializable("translation", getSeasonTranslation());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (downloadPending) {
            downloadPending = false;
            refreshList();
        }
    }

    @Override
    protected VideoSectionAdapter buildAdapter(ArrayList<Video> items) {
        // The sort order comes from the "sort_newepisodes_first" config flag and sets isAscending,
        // which in turn decides the playlist direction and the export start. Query, header and
        // season number are set only when a translation exists.
        VideoSectionAdapter adapter = new VideoSectionAdapter(items, AppConfig.getBoolean(getActivity(), "sort_newepisodes_first", Boolean.FALSE));
        if (getSeasonTranslation() != null) {
            adapter.setQuery(getSeasonTranslation().getTitle());
            adapter.setHeader(VideoSources.getTranslationTitle(getContext(),getSeasonTranslation()));
            adapter.setSeasonNum(getSeasonTranslation().getSeason());
        }
        return adapter;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (adapter == null) return;

        // The selected position is used to tell a section header row from an episode row.
        int itemViewType = adapter.getItemViewType(adapter.getSelectedPosition());

        // 54 is the section header view type
        if (itemViewType == 54) {
            getActivity().getMenuInflater().inflate(R.menu.episodes_header_menu, menu);
            // Each flag becomes true as soon as any item in the copy matches. The download entries
            // show only when at least one item is downloadable, mark-all-seen always shows, and
            // unmark-all-seen shows only when at least one item is seen.
            boolean hasDownloads = false;
            boolean hasSeen = false;
            for (Video video : adapter.getItemsCopy()) {
                if (video.isSeen())
                    hasSeen = true;

                if (video.isDownloadable())
                    hasDownloads = true;
            }

            MenuItem downloadAll = menu.findItem(R.id.episodes_menu_download_multiple);
            if (downloadAll != null) {
                downloadAll.setVisible(hasDownloads);
            }

            downloadAll = menu.findItem(R.id.episodes_menu_download_all);
            if (downloadAll != null) {
                downloadAll.setVisible(hasDownloads);
            }
            downloadAll = menu.findItem(R.id.episodes_menu_mark_all_seen);
            if (downloadAll != null) {
                downloadAll.setVisible(true);
            }
            downloadAll = menu.findItem(R.id.episodes_menu_unmark_all_seen);
            if (downloadAll != null) {
                downloadAll.setVisible(hasSeen);
            }
        } else {
            Video video = adapter.getItemAt(adapter.getSelectedPosition());
            if (video == null) return;

            getActivity().getMenuInflater().inflate(R.menu.episode_menu, menu);

            MenuItem downloadItem = menu.findItem(R.id.file_menu_download);
            if (downloadItem != null) {
                downloadItem.setVisible(video.isDownloadable());
            }

            // A non-empty title becomes the header; otherwise Episode items get a formatted
            // episode and season label, and other items get no header.
            if (!TextUtils.isEmpty(video.getTitle()))
                menu.setHeaderTitle(video.getTitle());
            else if (video instanceof Episode)
                menu.setHeaderTitle(getString(R.string.episode_num, ((Episode) video).getEpisode(),
                        ((Episode) video).getSeason()));

            MenuItem seenItem = menu.findItem(R.id.file_menu_mark_seen);
            MenuItem unseenItem = menu.findItem(R.id.file_menu_unmark_seen);
            MenuItem infoItem = menu.findItem(R.id.file_menu_info);
            MenuItem allVideosItem = menu.findItem(R.id.file_menu_allvideos);
            // These four items are used without null checks, so episode_menu must define all of
            // them.
            seenItem.setVisible(!video.isSeen());
            unseenItem.setVisible(video.isSeen());
            infoItem.setVisible(video instanceof Episode);
            allVideosItem.setVisible(video instanceof Episode);
        }
    }

    public SeasonTranslation getSeasonTranslation() {
        return translation;
    }

    /**
     * Keeps the focused row when there is one; otherwise it scrolls to getInitialPosition(). It
     * needs recyclerView and its layout manager to be set. It also tells the history provider, so
     * other screens that show watch history update.
     */
    public void refreshList() {
        if (adapter == null) return;
        int selectedPos = -1;
        View view = recyclerView.getLayoutManager().getFocusedChild();
        if (view != null)
            selectedPos = recyclerView.getLayoutManager().getPosition(view);
        adapter.notifyDataSetChanged();
        scrollToItem(selectedPos < 0 ? getInitialPosition() : selectedPos);
        if (getActivity() != null)
            VideoItemsProvider.notifyHistoryChanged(getActivity().getApplicationContext());

    }

    /**
     * For each local item it takes the seen flag from the first incoming item whose id equals the
     * local id, or equals the local playback id ignoring case. Unmatched items keep their state.
     * An empty input returns without refreshing.
     */
    public void updateSeenStatus(ArrayList<Video> items) {
        if (adapter != null && !items.isEmpty()) {

            ArrayList<Video> list = adapter.getItemsCopy();
            if (list != null) {
                for (Video localItem : list) {
                    for (Video item : items) {
                        if (item.getId().equals(localItem.getId()) ||
                                item.getId().equalsIgnoreCase(PlaybackTracker.getPlaybackId(localItem))) {
                            localItem.setSeen(item.getSeen());
                            break;
                        }
                    }
                }
            }
            refreshList();
        }
    }

    @Override
    protected void onItemClicked(Video item, final int position) {
        if (item == null || actionHelper == null) return;
        // When promptIfNeeded returns true, a dialog is showing and playback waits for its
        // callback; otherwise playback starts at once. Either way, byUser is false.
        if (ProPlusPurchaser.promptIfNeeded(getActivity(), item, new Function1<MaterialDialog, Unit>() {
            @Override
            public Unit invoke(MaterialDialog dialog) {
                playVideo(position, false);
                return null;
            }
        })) return;

        playVideo(position, false);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_download:
                if (downloadVideos(true))
                    finishActionMode();
                return true;
        }
        return false;
    }

    @Override
    protected boolean isSelectableItem(int position) {
        // Section header rows can always be selected, so they can become the selected position
        // that onCreateContextMenu checks for the header menu.
        if (adapter.getItemViewType(position) == 54)
            return true;
        return super.isSelectableItem(position);
    }

}

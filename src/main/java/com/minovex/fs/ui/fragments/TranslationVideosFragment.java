/*
 * Fragment listing the translation videos for the current film, season and episode, streamed from
 * AsyncStreamResolver into a sectioned adapter. A PlaybackLauncher built in onActivityCreated
 * carries out the play, download, copy, share and unmark actions. It calls back onPlayed so the
 * matching row is redrawn. initAdapter reads the season and episode numbers from saved state,
 * falling back to arguments, before the base adapter setup runs. Item taps pass through a ProPlus
 * access check first, and the launcher is released in onDestroy.
 */
package com.minovex.fs.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.fs.FSApp;
import com.minovex.fs.entities.TranslationVideo;
import com.minovex.fs.film.AsyncStreamResolver;
import com.minovex.fs.ui.activities.Refreshable;
import com.minovex.fs.ui.adapters.SectionedAdapter;
import com.minovex.fs.ui.adapters.TranslationVideoAdapter;
import com.minovex.fs.util.PlaybackLauncher;
import app.i18n.LocaleHelper;
import app.links.billing.filmix.proplus.ProPlusPurchaser;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.Video;

import java.util.ArrayList;

public class TranslationVideosFragment extends VideoSearchListFragment<TranslationVideo>
        implements PlaybackLauncher.PlayCallback {

    /**
     * Created only when a current film exists; every action below is skipped while it is null.
     */
    private PlaybackLauncher videoActions;

    /**
     * Zero until set from saved state or arguments, then passed as-is to the translation video
     * load.
     */
    private int seasonNum = 0;
    private int episodeNum = 0;

    /**
     * Plays with mode 101, passing the play flag through; when playVideoWithMode returns false,
     * closeParentActivityMenu runs.
     */
    private void playVideo(Video video, final boolean play) {
        if (videoActions != null) {
            if (!videoActions.playVideoWithMode(video, 101, play)) {
                closeParentActivityMenu();
            }
        }
    }

    private void closeParentActivityMenu() {
        // Acts only when the host activity implements Refreshable, calling its reload.
        if (getActivity() != null && getActivity() instanceof Refreshable) {
            ((Refreshable) getActivity()).reload();
        }
    }

    @Override
    protected SectionedAdapter<TranslationVideo> buildAdapter(ArrayList<TranslationVideo> items) {
        // The adapter gets the language index of the current locale.
        return new TranslationVideoAdapter(items, LocaleHelper.getLangIndex(getActivity()));
    }

    @Override
    public void onActivityCreated(Bundle saveState) {
        super.onActivityCreated(saveState);
        setHasOptionsMenu(true);
        // Registering the list lets long presses reach onCreateContextMenu.
        if (recyclerView != null)
            registerForContextMenu(recyclerView);
        Film curFilm = getCurrentFilm();
        if (curFilm != null) {
            // The launcher gets the app's prefs helper and this fragment as its play callback.
            videoActions = new PlaybackLauncher(getActivity(), curFilm, ((FSApp)getActivity().getApplication()).getPrefsHelper(), this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed on by the host activity after the pre-roll ad: playback continues.
        if (videoActions != null) videoActions.refresh();
    }

    @Override
    public void initAdapter(Bundle saveState) {
        // Saved state takes priority per key; otherwise arguments are read, where a missing key
        // gives 0.
        if (saveState != null && saveState.containsKey("seasonNum"))
            seasonNum = saveState.getInt("seasonNum");
        else if (getArguments() != null)
            seasonNum = getArguments().getInt("seasonNum");
        if (saveState != null && saveState.containsKey("episodeNum"))
            episodeNum = saveState.getInt("episodeNum");
        else if (getArguments() != null)
            episodeNum = getArguments().getInt("episodeNum");
        super.initAdapter(saveState);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (isAdded() && videoActions != null) {
            // The row at the adapter's selected position is the one acted on.
            TranslationVideo video = adapter.getItemAt(adapter.getSelectedPosition());
            if (video != null && video.getVideo() != null) {
                switch (item.getItemId()) {
                    case R.id.file_menu_unmark_seen:
                        videoActions.markUnseen(video.getVideo(), false);
                        // After unmarking, only that row is redrawn.
                        adapter.notifyItemChanged(adapter.getSelectedPosition());
                        return true;
                    case R.id.file_menu_download:
                        // Download, copy URL and share URL call playVideo directly with modes 102,
                        // 103 and 104; the play item uses the helper with play true, while a tap
                        // uses false.
                        videoActions.playVideo(video.getVideo(), 102);
                        return true;
                    case R.id.file_menu_play:
                        playVideo(video.getVideo(), true);
                        return true;
                    case R.id.file_menu_copyurl:
                        videoActions.playVideo(video.getVideo(), 103);
                        return true;
                    case R.id.file_menu_shareurl:
                        videoActions.playVideo(video.getVideo(), 104);
                        return true;
                }
            }
        }
        // Unhandled ids, a row without a video or a detached fragment fall through to the
        // superclass.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (videoActions != null)
            videoActions.release();
        super.onDestroy();
    }

    @Override
    protected io.reactivex.Observable<TranslationVideo> createSearchSource() {
        // The current film, season and episode are read at each call to build the load.
        return new AsyncStreamResolver(getActivity().getApplicationContext())
                .loadTranslationVideos(getActivity().getApplicationContext(), getCurrentFilm(), seasonNum, episodeNum, 0, false);
    }

    @Override
    public void onPlayed(Video video) {
        // Redraws only the first row whose video id equals the played one; a null video or empty
        // id does nothing, and rows without a video are skipped.
        if (adapter != null && video != null && !TextUtils.isEmpty(video.getId())) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                TranslationVideo tv = adapter.getItemAt(i);
                if (tv != null && tv.getVideo() != null) {
                    Video v = tv.getVideo();
                    if (video.getId().equals(v.getId())) {
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onItemClicked(TranslationVideo item, int position) {
        if (item != null && item.getVideo() != null && videoActions != null) {
            Video videoItem = item.getVideo();
            // checkAccess gets a callback that plays the video; when it returns true this method
            // stops there, otherwise the video plays directly.
            if (ProPlusPurchaser.checkAccess(getActivity(), videoItem, dialog -> {
                playVideo(videoItem, false);
                return null;
            })) return;
            playVideo(videoItem, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // seasonNum is written only when positive, while episodeNum always is; a missing seasonNum
        // key makes initAdapter fall back to arguments.
        if (seasonNum > 0)
            outState.putInt("seasonNum", seasonNum);
        outState.putInt("episodeNum", episodeNum);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (adapter != null) {
            TranslationVideo video = adapter.getItemAt(adapter.getSelectedPosition());
            if (video != null && video.getVideo() != null) {
                // The video menu is inflated only when the selected row has a video.
                getActivity().getMenuInflater().inflate(R.menu.video_menu, menu);
                Video videoItem = video.getVideo();
                MenuItem item = menu.findItem(R.id.file_menu_download);
                if (item != null) {
                    // Download shows only for downloadable videos and unmark only for seen ones;
                    // the header is the row title.
                    item.setVisible(videoItem.isDownloadable());
                }
                item = menu.findItem(R.id.file_menu_unmark_seen);
                if (item != null) item.setVisible(videoItem.isSeen());
                menu.setHeaderTitle(video.getTitle());
            }
        }
    }
}

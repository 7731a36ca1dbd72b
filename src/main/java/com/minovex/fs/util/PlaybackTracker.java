/*
 * Tracks one playback session: the current playlist, an ad-preroll flag and an ad resume state.
 * saveState and restoreState carry these three across a Bundle. After an external player returns,
 * parseResumeState builds a PlaybackState. collectPlayedVideos then uses it to save the resume
 * position of the playing file and to mark the playlist's videos up to that file as seen in
 * WatchHistoryDb. The seen and unseen helpers write history and then notify VideoItemsProvider.
 * The context is held weakly, and the history methods return early once it is gone.
 */
package com.minovex.fs.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.fs.data.providers.VideoItemsProvider;
import com.minovex.fs.entities.PlayList;
import com.minovex.fs.entities.VASTResumeState;
import com.minovex.fs.film.FilmLookup;
import com.minovex.fs.database.WatchHistoryDb;
import dkc.video.players.entities.File;
import dkc.video.players.external.ExternalPlayer;
import dkc.video.players.external.result.PlaybackState;
import dkc.video.players.external.result.ResumeFactory;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.TorrentVideo;
import dkc.video.services.entities.Video;
import app.favorites.FavoriteScheduler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PlaybackTracker {

    private final WeakReference<Context> contextRef;
    private VASTResumeState resumeState = null;
    private PlayList playList;
    private boolean adPrerollShown;

    public PlaybackTracker(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Episodes key on their translation id, and torrent videos on a folder prefix plus the source
     * id. Other videos, or an episode with an empty translation id, fall back to the source id
     * alone. Example: a torrent with source id 7 gives torrent_files_folder7. The key is
     * lower-cased, and a null video gives null.
     */
    public static String getVideoKey(Video video) {
        String videoKey = null;
        if (video != null) {
            if (video instanceof Episode) {
                videoKey = ((Episode) video).getTranslationId();
            } else if (video instanceof TorrentVideo) {
                videoKey = "torrent_files_folder" + Integer.toString(video.getSourceId());
            }
            if (TextUtils.isEmpty(videoKey))
                videoKey = Integer.toString(video.getSourceId());
            videoKey = videoKey.toLowerCase();
        }
        return videoKey;
    }

    /**
     * Episodes get an id built from season and episode in place of getId; for example, season 2
     * episode 5 gives EP_S2E5. Other videos use getId, and a null video gives null.
     */
    public static String getPlaybackId(Video video) {
        String id = null;
        if (video != null) {
            id = video.getId();
            if (video instanceof Episode) {
                Episode episode = (Episode) video;
                id = String.format("EP_S%dE%d", episode.getSeason(), episode.getEpisode());
            }
            if (TextUtils.isEmpty(id) && !TextUtils.isEmpty(video.getId()))
                id = video.getId().toLowerCase();
        }
        return id;
    }

    /**
     * Players implementing ResumeFactory parse their own result extras using resultCode; all
     * others use the generic parser. A null intent gives null.
     */
    public static PlaybackState parseResumeState(int selectedPlayerId, int resultCode,
                                                 Context context, Intent intent) {
        PlaybackState state = null;
        if (intent != null) {
            ExternalPlayer player = ExternalPlayer.createPlayer(selectedPlayerId, context);
            if (player != null && player instanceof ResumeFactory)
                state = ((ResumeFactory) player).read(resultCode, intent);
            else
                state = PlaybackState.fromIntent(intent);
        }
        return state;
    }

    private void saveProgress(Film film, String fileId, int position) {
        Context context = contextRef.get();
        // A position for an empty file id is dropped. Each call opens a new WatchHistoryDb.
        if (context != null && !TextUtils.isEmpty(fileId))
            new WatchHistoryDb(context).savePosition(film, fileId, position);
    }

    private void updateSeen(Film film, Video video, WatchHistoryDb db, boolean seen, boolean saveEpisodes) {
        if (film == null || video == null || db == null) return;
        // The seen timestamp is set on the object before the database write: the current time in
        // ms, or 0 to clear it.
        video.setSeen(seen ? System.currentTimeMillis() : 0L);
        if (seen) db.saveHistory(film, video, saveEpisodes);
        else db.removeVideoHistory(film, video, saveEpisodes);
    }

    public void markUnseen(Video video, Film film, boolean saveEpisodes) {
        Context context = contextRef.get();
        // Unlike markSeen, film may be null here. updateSeen then changes nothing, but listeners
        // are still notified.
        if (context == null || video == null) return;
        WatchHistoryDb db = new WatchHistoryDb(context);
        updateSeen(film, video, db, false, saveEpisodes);
        VideoItemsProvider.notifyHistoryChanged(context);
    }

    public PlayList getPlayList() {
        return playList;
    }

    public void setPlayList(PlayList playList) {
        this.playList = playList;
    }

    public VASTResumeState getResumeState() {
        return resumeState;
    }

    public void setResumeState(VASTResumeState resumeState) {
        this.resumeState = resumeState;
    }

    public long getResumePosition(Film film, Video video) {
        Context context = contextRef.get();
        // -1 means no known position: no context, no video, or no playback id.
        if (context == null || video == null) return -1L;
        WatchHistoryDb db = new WatchHistoryDb(context);
        String id = getPlaybackId(video);
        return TextUtils.isEmpty(id) ? -1L : db.getPosition(film, id);
    }

    public boolean isAdPrerollShown() {
        return adPrerollShown;
    }

    public void setAdPrerollShown(boolean adPrerollShown) {
        this.adPrerollShown = adPrerollShown;
    }

    public void markSeen(Video video, Film film, boolean saveEpisodes) {
        Context context = contextRef.get();
        if (context == null || video == null || film == null) return;
        WatchHistoryDb db = new WatchHistoryDb(context);
        updateSeen(film, video, db, true, saveEpisodes);
        // markShowStarted runs only in the seen direction, after the history write.
        db.markShowStarted(film);
        VideoItemsProvider.notifyHistoryChanged(context);
    }

    public void markAllSeen(Film film, List<Video> videos, boolean seen, boolean saveEpisodes) {
        Context context = contextRef.get();
        if (context == null || film == null) return;
        WatchHistoryDb db = new WatchHistoryDb(context);
        // Marking seen reuses one database for the whole loop. Marking unseen goes through
        // markUnseen, which opens its own database and notifies once per item before the final
        // notify below.
        for (Video item : videos) {
            if (seen) updateSeen(film, item, db, true, saveEpisodes);
            else markUnseen(item, film, saveEpisodes);
        }
        if (seen) db.markShowStarted(film);
        VideoItemsProvider.notifyHistoryChanged(context);
    }

    public ArrayList<Video> collectPlayedVideos(Film film, PlaybackState state) {
        ArrayList<Video> videos = new ArrayList<>();
        if (state == null || playList == null || film == null)
            return videos;
        // A repeat count of 4 skips all processing and returns an empty list.
        if (state.getRepeatCount() == 4)
            return videos;

        // For a finished film that is not a series, finished is scheduled with true, and inprocess
        // and forlater with false.
        if (state.isCompleted() && !FilmLookup.isSeries(film)) {
            FavoriteScheduler.scheduleFavorite(contextRef.get(), "finished", film, true);
            FavoriteScheduler.scheduleFavorite(contextRef.get(), "inprocess", film, false);
            FavoriteScheduler.scheduleFavorite(contextRef.get(), "forlater", film, false);
        }

        boolean continueSave = false;
        List<File> files = playList.getFiles();
        if (files != null) {
            // Files are collected in playlist order, up to and including the one whose URL is
            // contained in the state's URL. Only that watched prefix is returned and marked seen,
            // and files without an id are skipped but still matched.
            for (File playlistVideo : files) {
                if (!TextUtils.isEmpty(playlistVideo.getId())) {
                    Video video = PlaybackLauncher.toVideo(playList, playlistVideo);
                    videos.add(video);
                }
                if (state.getUrl().contains(playlistVideo.getUrl())) {
                    continueSave = true;
                    // in this mode the saved position is moved back by one minute
                    long pos = state.getPosition();
                    // Example: with repeat count 1, a position of 90000 ms is saved as 30000. A
                    // position of 40000 becomes 0 and is then not saved.
                    if (state.getRepeatCount() == 1) {
                        pos -= 60 * 1000;
                        if (pos < 0) pos = 0;
                    }
                    // A zero position writes nothing, so any earlier stored position for that file
                    // stays.
                    if (pos > 0)
                        saveProgress(film, playlistVideo.getId(), (int) pos);
                }
                if (continueSave) break;
            }
            // If no file matched, nothing is marked seen, and the list holds every file that has
            // an id.
            if (continueSave)
                // Sync seen status with playlist
                markAllSeen(film, videos, true, true);
        }
        return videos;
    }

    public void restoreState(Bundle state) {
        if (state != null) {
            // A missing playlist keeps the current one, but the resume state is overwritten even
            // with null.
            PlayList playlist = (PlayList) state.getSerializable("LastPlayVideos");
            if (playlist != null)
                setPlayList(playlist);
            adPrerollShown = state.getBoolean("ADPrerolShown", false);
            setResumeState((VASTResumeState) state.getSerializable("VASTResumeState"));
        }
    }

    /**
     * Writes under the same keys that restoreState reads. A null playlist or a null resume state
     * is left out of the bundle.
     */
    public void saveState(Bundle state) {
        if (state != null) {
            if (getPlayList() != null)
                state.putSerializable("LastPlayVideos", getPlayList());
            state.putBoolean("ADPrerolShown", adPrerollShown);
            if (resumeState != null)
                state.putSerializable("VASTResumeState", resumeState);
        }
    }
}

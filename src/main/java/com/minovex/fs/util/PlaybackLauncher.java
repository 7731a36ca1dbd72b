/*
 * Turns a user's request for one or more videos into playback, casting, an embed viewer, a
 * download hand-off, a copied or shared link, or an exported M3U file. The public play methods
 * choose a stream, either picked automatically or through a quality dialog. resolveAndPlay then
 * expands embed pages or unresolved source URLs into direct streams, and continueAction may hand
 * over to an interstitial before handleAction dispatches on the action code. Most launch paths
 * then mark videos seen, store the playlist on the tracker and notify the callback. The context
 * and callback are held weakly, so each step re-reads them and stops when they are gone. refresh
 * replays a saved resume state, and release drops any pending resolve work.
 */
package com.minovex.fs.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.minovex.fs.ads.InterstitialManager;
import com.minovex.fs.entities.PlayList;
import com.minovex.fs.entities.VASTResumeState;
import com.minovex.fs.film.VideoStreamLoader;
import com.minovex.fs.sources.VideoSources;
import com.peldavel.conf.AdConfig;
import com.peldavel.conf.AppConfig;
import com.peldavel.embedviewer.EmbedLauncher;
import logging.core.ErrorLogger;

import access.guard.AccessGuard;
import app.ui.FlagChecker;
import app.ui.MessageUtilsKt;
import app.common.ui.util.PlatformChecks;
import app.video.network.BaseApiClient;

import dkc.video.beta_vbox.R;
import dkc.video.hdbox.bg.workers.PlayerPing;
import dkc.video.hdbox.ui.dialogs.QualitySelectedListener;
import dkc.video.hdbox.ui.dialogs.QualitySelectionDialog;
import dkc.video.hdbox.ui.dialogs.WarnDialogsKt;
import dkc.video.players.downloaders.AdmDownloader;
import dkc.video.players.downloaders.DownloadManagerDownloader;
import dkc.video.players.downloaders.Downloader;
import dkc.video.players.downloaders.DvGetDownloader;
import dkc.video.players.downloaders.IdmDownloader;
import dkc.video.players.downloaders.LoaderDroid;
import dkc.video.players.downloaders.M3u8Loader;
import dkc.video.players.entities.File;
import dkc.video.players.entities.M3uFiles;
import dkc.video.players.entities.PlayerStreams;
import dkc.video.players.external.ExternalPlayer;
import dkc.video.players.external.GenericVideoPlayer;
import dkc.video.services.ServiceUtils;
import dkc.video.services.entities.DashVideoStream;
import dkc.video.services.entities.EmbedVideoStream;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Trailer;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.m3u8.HLSVideoStream;
import dkc.video.services.videoframe.VideoFrameEmbed;

import io.reactivex.disposables.CompositeDisposable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 视频播放核心调度器 —— 根据视频源类型选择内置播放器、外部播放器、下载器或投屏。
 */
public class PlaybackLauncher {

    /**
     * Receives the first video of a request once a player, embed viewer or download hand-off has
     * been started; downloadVideo also calls it when no downloader accepted the URL.
     */
    public interface PlayCallback {
        void onPlayed(Video video);
    }

    /**
     * Weak so a closed screen can be collected; every method re-reads it and most return early on
     * null.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Weak as well, so the owner must keep its own strong reference or notifications are silently
     * lost.
     */
    private final WeakReference<PlayCallback> callbackRef;
    /**
     * Season translation in effect: it names the exported M3U file and the download subfolder, is
     * saved into the resume state, and is restored by refresh.
     */
    private SeasonTranslation translation;
    /**
     * When false, continueAction skips the interstitial step and runs the action at once.
     */
    private boolean active = true;
    private Film film = null;
    /**
     * Tracker for seen marks, playlists, resume positions and the saved resume state; markSeen,
     * markUnseen, updatePlayList and playVideos skip it when it is null.
     */
    private PlaybackTracker playerState = null;

    /**
     * At most one URL-resolve task is kept; a new resolve cancels an unfinished one, and release
     * cancels it.
     */
    private StreamUrlTask resolveTask;
    /**
     * Holds the frame-embed subscription; it is cleared before each new frame resolve and on
     * release, which discards any result still pending.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Only stores references; nothing runs until a play method is called.
     */
    public PlaybackLauncher(Context context,
                            Film film,
                            PlaybackTracker playerState,
                            PlayCallback callback) {
        contextRef = new WeakReference<>(context);
        this.film = film;
        this.playerState = playerState;
        this.callbackRef = new WeakReference<>(callback);
    }

    /**
     * Null or empty lists and trailers are ignored, so a trailer never replaces the stored
     * playlist; otherwise the files are stored under the video's folder key with its language and
     * source.
     */
    public void updatePlayList(Video video, List<File> playList) {
        if (playList == null || playList.size() <= 0 || (video instanceof Trailer)) return;

        PlayList item = new PlayList();
        item.setLanguage(video.getLanguageId());
        item.setSourceId(video.getSourceId());
        item.setFiles(playList);
        item.setFolderId(PlaybackTracker.getVideoKey(video));
        if (playerState != null) {
            playerState.setPlayList(item);
        }
    }

    public void setTranslation(SeasonTranslation translation) {
        this.translation = translation;
    }

    /**
     * Stamps the video with the current time even when no tracker or film exists; only the
     * persisted mark needs both, and saveEpisodes is passed through unchanged.
     */
    public void markSeen(Video video, boolean saveEpisodes) {
        Context context = contextRef.get();
        if (video == null || context == null) return;
        video.setSeen(System.currentTimeMillis());
        if (playerState != null && film != null) {
            playerState.markSeen(video, film, saveEpisodes);
        }
    }

    /**
     * Counterpart of markSeen: a seen value of 0 is what marks the video unseen.
     */
    public void markUnseen(Video video, boolean saveEpisodes) {
        Context context = contextRef.get();
        if (video == null || context == null) return;
        video.setSeen(0);
        if (playerState != null && film != null) {
            playerState.markUnseen(video, film, saveEpisodes);
        }
    }

    public boolean getActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Wraps one video in a list so the multi-video path in play is reused; a null video returns
     * false without touching any UI.
     */
    public boolean playVideoWithMode(Video video, int action, boolean autoQuality) {
        if (video == null) return false;
        ArrayList<Video> videos = new ArrayList<>();
        videos.add(video);
        return play(videos, action, autoQuality);
    }

    /**
     * Passes autoQuality true, which skips automatic picking in play, so this path always ends in
     * the quality dialog.
     */
    public boolean playVideo(Video video, int action) {
        return playVideoWithMode(video, action, true);
    }

    /**
     * Returns true once a stream is being resolved or the quality dialog is up, and false for
     * empty input or a restricted context; the real work continues asynchronously through
     * resolveAndPlay.
     */
    public boolean play(final ArrayList<Video> videos,
                        final int action,
                        boolean autoQuality) {

        if (videos == null || videos.size() == 0) return false;

        Context context = contextRef.get();

        // The restriction check comes before any dialog or network work, so a restricted context
        // never sees a quality prompt.
        if (AccessGuard.isRestricted(context)) {
            return false;
        }

        VideoStream stream = null;
        // With autoQuality false, StreamUtils picks the stream; if it finds none, the dialog below
        // is shown as a fallback.
        if (!autoQuality) {
            stream = StreamUtils.pickPlaybackStream(contextRef.get(), videos);
        }

        // A batch whose first video has exactly one stream, an EmbedVideoStream, is reduced to
        // that first video alone. For example, ten episodes that each carry a single embed open
        // only episode 1.
        if (videos.size() > 1) {
            Video video = videos.get(0);
            if (video != null &&
                    video.getStreams().size() == 1 &&
                    video.getStreams().get(0) instanceof EmbedVideoStream) {
                return playVideoWithMode(video, action, autoQuality);
            }
        }

        // A picked stream skips the dialog entirely.
        if (stream != null) {
            resolveAndPlay(videos, stream, action);
            return true;
        }

        // The dialog lists the first video's streams, and its third argument is true only for
        // action 102. The selection is applied to the whole list, so the other videos get streams
        // matched to it.
        QualitySelectionDialog.show(
                videos.get(0),
                true,
                action == 102,
                contextRef.get(),
                new QualitySelectedListener() {
                    @Override
                    public void onSelected(Video video, VideoStream selectedStream) {
                        resolveAndPlay(videos, selectedStream, action);
                    }
                });

        return true;
    }

    /**
     * Replays the request that continueAction saved before an interstitial. The translation is
     * restored first so that export and download names are correct, and a RESULT_OK result code is
     * recorded as the preroll having been shown.
     */
    public void refresh() {
        if (playerState == null || playerState.getResumeState() == null) return;
        this.translation = playerState.getResumeState().getTranslation();
        handleAction(
                playerState.getResumeState().getVideos(),
                playerState.getResumeState().getStreams(),
                playerState.getResumeState().getAction(),
                playerState.getResumeState().getResultCode() == Activity.RESULT_OK);
    }

    /**
     * Cancels with interruption allowed; after this, neither the frame resolve nor the URL task
     * can deliver into continueAction.
     */
    public void release() {
        disposables.clear();
        AsyncTask task = resolveTask;
        if (task != null) {
            task.cancel(true);
        }
    }

    // ======== 核心播放逻辑 ========

    private boolean isEmbedStream(VideoStream stream) {
        // Only VideoFrameEmbed goes through the Rx frame loader; other embed streams are either
        // resolved by StreamUrlTask or opened later in the embed viewer.
        return stream instanceof VideoFrameEmbed;
    }

    /**
     * Builds one stream per video, index-aligned with videos, then takes one of three routes:
     * frame-embed expansion, source URL resolution, or an immediate continue.
     */
    private void resolveAndPlay(final ArrayList<Video> videos,
                                VideoStream stream,
                                final int action) {
        final List<VideoStream> streams = new ArrayList<>();
        Context context = contextRef.get();
        if (context != null) {
            for (int i = 0; i < videos.size(); i++) {
                Video video = videos.get(i);
                VideoStream s;
                // The first video uses the chosen stream; each later video gets
                // StreamUtils.pickStream's match for it. For example, choosing 720p on episode 1
                // lets pickStream choose each later episode's stream based on that 720p stream.
                if (i == 0) {
                    s = stream;
                } else {
                    s = StreamUtils.pickStream(video, stream);
                }
                s.setUrl(s.getUrl());
                streams.add(s);
            }
        }

        // Frame-embed route: the chosen stream is expanded asynchronously and the result is
        // handled on the main thread.
        if (videos != null && videos.size() > 0 && isEmbedStream(stream)) {
            MessageUtilsKt.showToastRes(context, R.string.msg_stream_resolve);

            // Clearing first disposes any earlier frame resolve, so only the latest request can
            // reach the callback.
            disposables.clear();

            // Kept under a second name because the callback's own parameter shadows the outer
            // streams list.
            final List<VideoStream> unresolvedStreams = streams;
            disposables.add(VideoStreamLoader.loadStreamWithFrames(stream)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.BiConsumer<List<VideoStream>, Throwable>() {

                        @Override
                        public void accept(List<VideoStream> streams, Throwable throwable) throws Exception {
                            if (streams != null && streams.size() > 0) {
                                // A result that is itself still a frame embed is not expanded
                                // again; it is passed on as it is.
                                if (isEmbedStream(streams.get(0))) {
                                    continueAction(videos, streams, action);
                                } else {
                                    List<VideoStream> resolvedStreams = streams;
                                    // Several direct streams replace the first video's stream list
                                    // and re-enter play with autoQuality true, so the user picks
                                    // from the expanded qualities in the dialog.
                                    if (resolvedStreams.size() > 1) {
                                        videos.get(0).getStreams().clear();
                                        videos.get(0).getStreams().addAll(resolvedStreams);
                                        play(videos, action, true);
                                    } else {
                                        // A single direct stream re-enters resolveAndPlay as the
                                        // chosen stream, which rebuilds matches for the other
                                        // videos and may still go through URL resolution.
                                        resolveAndPlay(videos, resolvedStreams.get(0), action);
                                    }
                                }
                            } else {
                                // A null or empty result, which includes an error from the loader,
                                // falls back to the streams built before expansion.
                                continueAction(videos, unresolvedStreams, action);
                            }
                        }
                    }));
        } else if (videos != null &&
                videos.size() > 0 &&
                needsEmbedResolve(videos.get(0), stream)) {
            // Source-resolve route. An unfinished earlier task is cancelled so that its late
            // result cannot continue with an outdated request.
            if (resolveTask != null && resolveTask.getStatus() != AsyncTask.Status.FINISHED) {
                resolveTask.cancel(true);
            }

            // Each stream's current URL becomes a key; the task answers with a map from those keys
            // to resolved URLs.
            List<String> embeds = new ArrayList<>();
            for (VideoStream s : streams) {
                embeds.add(s.getUrl());
            }

            // The source id and headers of the chosen stream apply to every URL in the batch.
            resolveTask = new StreamUrlTask(
                    context,
                    videos.get(0).getSourceId(),
                    stream.getHeaders(),
                    new FilmViewHelper() {
                        @Override
                        public void onUrlsResolved(Hashtable<String, String> urls) {
                            // A null map skips rewriting, and playback continues with the original
                            // URLs.
                            if (urls != null) {
                                for (int i = 0; i < streams.size(); i++) {
                                    VideoStream s = streams.get(i);
                                    if (urls.containsKey(s.getUrl())) {
                                        String url = urls.get(s.getUrl());
                                        // Only changed URLs are rewritten, and URLs missing from
                                        // the map keep their stream.
                                        if (!s.getUrl().equalsIgnoreCase(url)) {
                                            s.setUrl(url);
                                            // An embed stream whose URL resolved is swapped for a
                                            // plain VideoStream that keeps its quality label, so
                                            // openWithPlayer no longer routes it to the embed
                                            // viewer.
                                            if (s instanceof EmbedVideoStream) {
                                                VideoStream stream = new VideoStream(url);
                                                stream.setQualityLabel(s.getQualityLabel());
                                                streams.set(i, stream);
                                            }
                                        }
                                    }
                                }
                            }
                            continueAction(videos, streams, action);
                        }
                    });

            resolveTask.execute(embeds);

            // The toast appears right after execute, while the task still runs in the background
            // and reports back through FilmViewHelper.
            MessageUtilsKt.showToastText(context, R.string.msg_stream_resolve, null);
        } else {
            // Direct streams need no resolving and continue immediately.
            continueAction(videos, streams, action);
        }
    }

    /**
     * Dispatches on the action code. 103 copies and 104 shares the first stream's URL, 105 writes
     * an M3U file and 101 opens a player. 102 downloads, through openMultiLoader for several
     * videos and launchStream for one. Any other code does nothing beyond recording adShown.
     */
    private void handleAction(ArrayList<Video> videos,
                              List<VideoStream> streams,
                              int action,
                              boolean adShown) {
        playerState.setAdPrerollShown(adShown);

        if (action == 103) {
            copyOrShareUrl(streams.get(0), true, videos.get(0));
        } else if (action == 104) {
            copyOrShareUrl(streams.get(0), false, videos.get(0));
        } else if (action == 105) {
            exportPlaylist(videos, streams);
        } else if (action == 101) {
            openWithPlayer(videos, streams);
        } else if (action == 102) {
            if (videos.size() > 1) {
                openMultiLoader(videos, streams);
            } else {
                launchStream(videos.get(0), streams.get(0));
            }
        }
    }

    private void continueAction(ArrayList<Video> videos,
                                List<VideoStream> streams,
                                int action) {
        Context context = contextRef.get();

        // Only action 101 with a live FragmentActivity and an active launcher can be interrupted
        // by an interstitial.
        if (context instanceof FragmentActivity && getActive()) {
            Video video = videos.get(0);

            if (action == 101) {
                // The request is saved before the interstitial is asked, because when it takes
                // over, playback resumes later only through refresh reading this state.
                playerState.setResumeState(
                        new VASTResumeState(videos, streams, action, translation));

                if (InterstitialManager.launchPlayer(
                        (FragmentActivity) context, film, video.getSourceId(), video)) {
                    return;
                }
            }
        }

        // Reached when no interstitial took over; adShown false records that no preroll was shown.
        handleAction(videos, streams, action, false);
    }

    /**
     * copy true copies the URL; false shares it with the video's title as the subject. A null
     * stream does nothing and is not tracked.
     */
    private void copyOrShareUrl(VideoStream stream, boolean copy, Video video) {
        if (stream != null) {
            String url = stream.getUrl();
            if (copy) {
                UrlUtils.copyFileUrl(contextRef.get(), url);
                trackEvent(contextRef.get(), "copyUrl", video, film);
            } else {
                UrlUtils.shareFileUrl(contextRef.get(), url, video.getTitle());
                trackEvent(contextRef.get(), "shareUrl", video, film);
            }
        }
    }

    /**
     * An Activity gets a snackbar whose action opens the written file; other contexts get a plain
     * toast. Failures in these UI calls are logged instead of thrown, since the file already
     * exists.
     */
    private void notifyExported(final Context context, final java.io.File file) {
        try {
            Activity activity = (context instanceof Activity) ? (Activity) context : null;
            if (activity != null) {
                MessageUtilsKt.showSnackbar(
                        activity,
                        R.string.m3u_exported,
                        R.string.action_open,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UiUtils.openFile(context, file);
                            }
                        });
            } else {
                MessageUtilsKt.showToastText(context, R.string.m3u_exported, null);
            }
        } catch (Exception e) {
            ErrorLogger.e(e);
        }
    }

    /**
     * Used by launchStream when neither LoaderDroid nor AdmDownloader is available. Install opens
     * the configured download URL and does not start a download. Cancel downloads with the current
     * default downloader.
     */
    private void showInstallLoaderDialog(final Video video, final VideoStream stream) {
        if (!(contextRef.get() instanceof AppCompatActivity)) return;
        final AppCompatActivity activity = (AppCompatActivity) contextRef.get();
        if (activity == null) return;

        // The button callbacks capture the application context, which stays valid after the
        // dialog's activity is gone.
        final Context appContext = activity.getApplicationContext();
        // The URL comes from configuration, with an empty default.
        final String url = AppConfig.getString(activity, "app_url_adm_download_url", "");

        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.download_manager_warning_title, null);
        dialog.positiveButton(
                R.string.dialog_install,
                null,
                new Function1<MaterialDialog, kotlin.Unit>() {
                    @Override
                    public kotlin.Unit invoke(MaterialDialog materialDialog) {
                        new AdmDownloader(appContext).openLink(url);
                        return null;
                    }
                });
        dialog.negativeButton(
                R.string.alert_dialog_cancel,
                null,
                new Function1<MaterialDialog, kotlin.Unit>() {
                    @Override
                    public kotlin.Unit invoke(MaterialDialog materialDialog) {
                        downloadVideo(video, stream);
                        return null;
                    }
                });
        dialog.message(R.string.loader_droid_install_warning, null, null);
        dialog.show();
    }

    /**
     * Both buttons start a download. OK first stores downloader id 331 as the default, so
     * downloadVideo creates that downloader; Cancel keeps the existing default.
     */
    private void showDvGetDialog(final Video video, final VideoStream stream) {
        if (!(contextRef.get() instanceof AppCompatActivity)) return;
        final AppCompatActivity activity = (AppCompatActivity) contextRef.get();
        if (activity == null) return;

        final Context appContext = activity.getApplicationContext();

        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.dvget_warning_title, null);
        dialog.message(R.string.dvget_use_warning, null, null);
        dialog.positiveButton(
                R.string.alert_dialog_ok,
                null,
                new Function1<MaterialDialog, kotlin.Unit>() {
                    @Override
                    public kotlin.Unit invoke(MaterialDialog materialDialog) {
                        Downloader.setDefaultDownloader(appContext, 331);
                        downloadVideo(video, stream);
                        return null;
                    }
                });
        dialog.negativeButton(
                R.string.alert_dialog_cancel,
                null,
                new Function1<MaterialDialog, kotlin.Unit>() {
                    @Override
                    public kotlin.Unit invoke(MaterialDialog materialDialog) {
                        downloadVideo(video, stream);
                        return null;
                    }
                });
        dialog.show();
    }

    /**
     * Same shape as the previous dialog, but OK stores id 121, the id that downloadMultiple maps
     * to LoaderDroid.
     */
    private void showLoaderDroidDialog(final Video video, final VideoStream stream) {
        if (!(contextRef.get() instanceof AppCompatActivity)) return;
        final AppCompatActivity activity = (AppCompatActivity) contextRef.get();
        if (activity == null) return;

        final Context appContext = activity.getApplicationContext();

        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.loader_droid_warning_title, null);
        dialog.message(R.string.loader_droid_use_warning, null, null);
        dialog.positiveButton(
                R.string.alert_dialog_ok,
                null,
                new Function1<MaterialDialog, kotlin.Unit>() {
                    @Override
                    public kotlin.Unit invoke(MaterialDialog materialDialog) {
                        Downloader.setDefaultDownloader(appContext, 121);
                        downloadVideo(video, stream);
                        return null;
                    }
                });
        dialog.negativeButton(
                R.string.alert_dialog_cancel,
                null,
                new Function1<MaterialDialog, kotlin.Unit>() {
                    @Override
                    public kotlin.Unit invoke(MaterialDialog materialDialog) {
                        downloadVideo(video, stream);
                        return null;
                    }
                });
        dialog.show();
    }

    /**
     * Source 90 opens straight away. Other sources pass through showEmbedWarning with the viewer
     * launch as its continuation, and when it returns false the viewer is opened here instead.
     */
    private void openEmbedStream(final ArrayList<Video> videos, VideoStream stream) {
        Context context = contextRef.get();
        if (context == null) return;

        if (videos.get(0).getSourceId() == 90) {
            openEmbedViewer(videos, stream);
        } else {
            if (!WarnDialogsKt.showEmbedWarning(
                    context,
                    new Function0<kotlin.Unit>() {
                        @Override
                        public kotlin.Unit invoke() {
                            openEmbedViewer(videos, stream);
                            return null;
                        }
                    })) {
                openEmbedViewer(videos, stream);
            }
        }
    }

    /**
     * Records the play the same way playVideos does (seen mark, playlist, analytics, callback) and
     * then opens the stream URL.
     */
    private void openEmbedViewer(ArrayList<Video> videos, VideoStream stream) {
        Context context = contextRef.get();
        if (context == null || videos == null || videos.size() <= 0) return;

        markSeen(videos.get(0), true);
        // A one-element stream list matches buildFiles' equal-size rule only when a single video
        // is passed; with more videos buildFiles returns null and updatePlayList ignores it.
        List<VideoStream> streams = new ArrayList<>();
        streams.add(stream);
        updatePlayList(videos.get(0), buildFiles(videos, streams));
        if (film != null) {
            trackEvent(context, "play", videos.get(0), film);
            if (callbackRef.get() != null) {
                callbackRef.get().onPlayed(videos.get(0));
            }
        }

        AdConfig.registerPlay(context);
        AnalyticsLogger.logEvent(context, "OpenEmbed", film != null ? film.getName() : null, stream.getUrl());

        // Source 90 opens as a plain web URL. Others open in the embed viewer with the configured
        // base URL plus "/embed/", the link and ad settings, and the TV-box flag.
        if (videos.get(0).getSourceId() == 90) {
            EmbedLauncher.openWebUrl(context, stream.getUrl());
        } else {
            EmbedLauncher.openEmbedUrl(
                    context,
                    stream.getUrl(),
                    AppSettings.getBaseUrl(context) + "/embed/",
                    AppSettings.isOpenLinksInEmbed(context),
                    InterstitialManager.getAdMode(context) > 0,
                    DeviceUtils.isTvBox(context));
        }
    }

    /**
     * Order of precedence: an embed stream goes to the embed viewer, an enabled cast session goes
     * to casting, and everything else goes to a player.
     */
    private void openWithPlayer(final ArrayList<Video> videos,
                                final List<VideoStream> streams) {
        Context context = contextRef.get();
        if (context == null) return;

        VideoStream stream = streams.get(0);
        if (stream instanceof EmbedVideoStream) {
            openEmbedStream(videos, stream);
            return;
        }

        if (VCastHelper.isCastEnabled(contextRef.get())) {
            castVideo(videos.get(0), stream);
            return;
        }

        int customPlayerDialog = AppConfig.getInt(context, "customPlayerWarningShown", 0);
        int defaultPlayerId = choosePlayer(context, stream.isRequireHTTPHeadersPlayer());
        // A valid default player skips the warning. Otherwise the warning is shown while the
        // stored counter is 0, 1 or 2, so at most three times, and after that playback starts
        // directly.
        if (customPlayerDialog > 2 || ExternalPlayer.isValidPlayerId(defaultPlayerId)) {
            playWithFiles(videos, streams);
        } else {
            WarnDialogsKt.showPlayerWarning(
                    context,
                    new Function0<kotlin.Unit>() {
                        @Override
                        public kotlin.Unit invoke() {
                            playWithFiles(videos, streams);
                            return null;
                        }
                    });

            // The counter is bumped as soon as the warning is shown, whatever the user answers.
            customPlayerDialog += 1;
            AppConfig.putInt(context, "customPlayerWarningShown", customPlayerDialog);
        }
    }

    /**
     * The first stream's header requirement decides whether choosePlayer must find a player that
     * can send HTTP headers.
     */
    private void playWithFiles(ArrayList<Video> videos, List<VideoStream> streams) {
        playVideos(videos, buildFiles(videos, streams), streams.get(0).isRequireHTTPHeadersPlayer());
    }

    /**
     * Returns null unless both lists are non-empty and of equal length. Null entries are skipped,
     * so the result can be shorter than the input and later positions shift.
     */
    private ArrayList<File> buildFiles(final List<Video> videos,
                                       final List<VideoStream> streams) {
        Context context = contextRef.get();
        if (videos == null || context == null || videos.size() <= 0 ||
                streams == null || streams.size() != videos.size()) {
            return null;
        }

        ArrayList<File> files = new ArrayList<>();
        for (int i = 0; i < videos.size(); i++) {
            Video video = videos.get(i);
            VideoStream stream = streams.get(i);
            if (stream == null || video == null) continue;
            File file = toFile(film, videos.get(i), stream);
            files.add(file);
        }
        return files;
    }

    /**
     * Needs equal-length lists and a film; otherwise nothing is written.
     */
    private void exportPlaylist(final List<Video> videos, final List<VideoStream> streams) {
        Context context = contextRef.get();
        if (context == null || streams.size() != videos.size() || film == null) return;

        java.io.File extDownloads =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        java.io.File appDownloads =
                new java.io.File(extDownloads, context.getString(R.string.app_name));
        // The path is Downloads/<app name>/<cleaned film name>; slashes become spaces so the film
        // name cannot add folder levels.
        java.io.File parentFolder =
                new java.io.File(appDownloads, ServiceUtils.cleanName(film.getName()).replace("/", " "));

        String fileName = "playlist.m3u";
        // With a translation the file is named "<season> - <cleaned title>.m3u". For example,
        // season 2 with a cleaned title of Dub gives "2 - Dub.m3u".
        if (translation != null) {
            fileName = String.format("%d - %s.m3u",
                    translation.getSeason(),
                    ServiceUtils.cleanName(translation.getTitle())).replace("/", " ");
        }
        // Stops silently when the folder is missing and cannot be created.
        if (!parentFolder.exists() && !parentFolder.mkdirs()) return;

        java.io.File m3uFile = new java.io.File(parentFolder, fileName);

        ArrayList<File> files = new ArrayList<>();

        // Null streams are skipped, so the playlist can hold fewer entries than there are videos.
        for (int i = 0; i < streams.size(); i++) {
            VideoStream stream = streams.get(i);
            if (stream != null) {
                File item = toFile(film, videos.get(i), stream);
                files.add(item);
            }
        }

        try {
            // The snackbar or toast appears only when saving reports success; exceptions are
            // logged.
            if (M3uFiles.saveToM3U(files, m3uFile)) {
                notifyExported(context, m3uFile);
            }
        } catch (Exception e) {
            ErrorLogger.e(e);
        }
    }

    /**
     * The VideoSources check uses the info source id when it is positive and the source id
     * otherwise. Source 90 also needs resolving when PlatformChecks reports the device
     * unsupported.
     */
    private boolean needsEmbedResolve(Video video, VideoStream stream) {
        int sourceId = video.getInfoSourceId() > 0 ? video.getInfoSourceId() : video.getSourceId();

        if (VideoSources.needsUrlResolve(sourceId)) return true;

        if (video.getSourceId() == 90 &&
                !PlatformChecks.isSupported(contextRef.get())) {
            return true;
        }
        return false;
    }

    private void playVideos(ArrayList<Video> videos, List<File> files, boolean mustUseExternal) {
        Context context = contextRef.get();
        // Does nothing without files, which also covers the null that buildFiles returns for
        // mismatched lists.
        if (context == null || files == null || files.size() <= 0) return;

        ErrorLogger.debug("open video: %s", files.get(0).getUrl());

        PlayerStreams streams = new PlayerStreams();
        streams.setVideoPlaylist(files);

        Video video = videos.get(0);
        markSeen(video, true);
        updatePlayList(video, files);
        if (film != null) {
            trackEvent(context, "play", video, film);
            if (callbackRef.get() != null) {
                callbackRef.get().onPlayed(video);
            }
        }

        // The saved position comes from the tracker and is narrowed to int; without a tracker
        // playback starts at 0.
        int offset = 0;
        if (playerState != null) {
            offset = (int) playerState.getResumePosition(film, video);
        }

        AdConfig.registerPlay(context);

        // Can return 0 after showing a not-found toast, and the fallback below still produces a
        // player in that case.
        int defaultPlayerId = choosePlayer(context, mustUseExternal);

        ExternalPlayer externalPlayer = ExternalPlayer.createPlayer(defaultPlayerId, context);
        // A missing or uninstalled player falls back to GenericVideoPlayer, whose flag is false
        // only for player id 12.
        if (externalPlayer == null || !externalPlayer.isInstalled()) {
            externalPlayer = new GenericVideoPlayer(context, defaultPlayerId != 12);
        }

        // One setting, true by default, controls both the activity-launch mode and whether the
        // resume prompt is shown.
        boolean activityLaunch = AppConfig.getBoolean(context, "remember_video_position", Boolean.TRUE);
        externalPlayer.setOpenWithChooser(
                AppSettings.isPlaylistEnabled(context));
        String[] subStreams = video.getSubStreams();
        // The remember-choice option is enabled only for videos that carry substreams.
        externalPlayer.setRememberChoice(subStreams != null && subStreams.length > 0);
        externalPlayer.setActivityLaunch(activityLaunch);

        boolean resumeAsk = activityLaunch;

        // ad position is used as the start offset when there is no saved position
        if (offset <= 0 && video.getAdPosition() > 0 &&
                FlagChecker.isEnabled((byte) 4)) {
            // Scaled by 1000 into the offset's unit: an ad position of 90 becomes 90000, and the
            // resume prompt is forced on.
            offset = video.getAdPosition() * 1000;
            resumeAsk = true;
        }

        // Cookies known for the playlist URL are forwarded to the player as a Cookie header.
        String cookies = BaseApiClient.getCookieHeader(streams.getUrl());
        if (!TextUtils.isEmpty(cookies)) {
            streams.getHeaders().put("Cookie", cookies);
        }

        externalPlayer.playWithResumePrompt(streams, offset, resumeAsk);

        // Only source 21 schedules a PlayerPing, with a zero argument, right after launch.
        if (video.getSourceId() == 21) {
            PlayerPing.scheduleNextPing(context, video.getSourceId(), 0);
        }
    }

    /**
     * Marks the video seen but updates no playlist and calls no callback. Casting happens only
     * when a film is set.
     */
    private void castVideo(Video video, final VideoStream stream) {
        Context context = contextRef.get();
        if (video == null || context == null) return;

        markSeen(video, true);
        if (film != null) {
            trackEvent(context, "vcast", video, film);

            String filmName = film.getName();
            if (video instanceof Episode) {
                // Episodes are titled "SxE (film)", for example "2x5 (Film)" for season 2, episode
                // 5.
                filmName = String.format("%dx%d (%s)",
                        ((Episode) video).getSeason(),
                        ((Episode) video).getEpisode(),
                        filmName);
            }

            String fileName = StreamUtils.buildFileName(film, video, stream);

            VCastHelper.castStream(
                    context,
                    stream.getUrl(),
                    filmName,
                    fileName,
                    film,
                    video.getSourceId());
        }
    }

    /**
     * HLS streams always go through the HLS loader path. A custom default downloader is used at
     * once; otherwise the first available of LoaderDroid and AdmDownloader, or neither, decides
     * which warning appears.
     */
    private void launchStream(Video video, VideoStream stream) {
        Context context = contextRef.get();
        if (context == null) return;

        if (stream instanceof HLSVideoStream) {
            playHlsVideo(video, stream);
            return;
        }

        int downloaderId = Downloader.getDefaultDownloaderId(context);
        if (Downloader.isCustomDownloader(downloaderId)) {
            downloadVideo(video, stream);
        } else {
            LoaderDroid loader = new LoaderDroid(context);
            AdmDownloader downloader = new AdmDownloader(context);

            if (loader.isAvailable()) {
                // The LoaderDroid and AdmDownloader branches read and bump the same counter key,
                // so three dialogs in total, from either branch, switch both to direct downloads.
                int loaderDroidDialog = AppConfig.getInt(context, "useLoaderWarningShown", 0);

                if (loaderDroidDialog > 2) {
                    downloadVideo(video, stream);
                } else {
                    showLoaderDroidDialog(video, stream);
                    loaderDroidDialog += 1;
                    AppConfig.putInt(context, "useLoaderWarningShown", loaderDroidDialog);
                }
            } else if (downloader.isAvailable()) {
                int dvGetDialog = AppConfig.getInt(context, "useLoaderWarningShown", 0);

                if (dvGetDialog > 2) {
                    downloadVideo(video, stream);
                } else {
                    showDvGetDialog(video, stream);
                    dvGetDialog += 1;
                    AppConfig.putInt(context, "useLoaderWarningShown", dvGetDialog);
                }
            } else {
                // A separate counter limits the install dialog to three showings as well.
                int installLoaderDialog = AppConfig.getInt(context, "installLoaderWarningShown", 0);

                if (installLoaderDialog > 2) {
                    downloadVideo(video, stream);
                } else {
                    showInstallLoaderDialog(video, stream);
                    installLoaderDialog += 1;
                    AppConfig.putInt(context, "installLoaderWarningShown", installLoaderDialog);
                }
            }
        }
    }

    /**
     * Hands the stream to the default downloader. If it is unavailable or refuses, the URL is
     * offered through a chooser, and the not-found toast appears only when that also fails.
     */
    private void downloadVideo(Video video, VideoStream stream) {
        Context context = contextRef.get();
        if (context == null) return;

        if (film != null) {
            trackEvent(context, "download", video, film);
        }

        String url = stream.getUrl();
        String fileName = StreamUtils.buildFileName(film, video, stream);

        boolean added = false;

        int downloaderId = Downloader.getDefaultDownloaderId(context);
        Downloader downloader = Downloader.create(downloaderId, context);
        if (downloader != null && downloader.isAvailable()) {
            // LoaderDroid gets the URL and file name without headers.
            if (downloader instanceof LoaderDroid) {
                added = ((LoaderDroid) downloader).enqueueDownload(
                        url, fileName, null, null, null, false);
            } else {
                // The system download manager also gets a folder from getDownloadPath and a
                // storage permission request.
                if (downloader instanceof DownloadManagerDownloader) {
                    downloader.setDestination(getDownloadPath(film));
                    ((DownloadManagerDownloader) downloader).requestStoragePermission(context);
                }

                try {
                    String cookies = BaseApiClient.getCookieHeader(url);
                    if (!TextUtils.isEmpty(cookies)) {
                        stream.getHeaders().put("Cookie", cookies);
                    }
                    // When the stream has headers, the header-aware call is used instead of the
                    // plain one.
                    if (stream.getHeaders() != null) {
                        added = downloader.downloadWithOptions(
                                url, fileName, null, stream.getHeaders());
                    } else {
                        added = downloader.download(url, fileName);
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
        }

        // In the fallback the callback and seen mark come before the chooser opens, whether or not
        // the chooser succeeds.
        if (!added) {
            if (callbackRef.get() != null) {
                callbackRef.get().onPlayed(video);
            }
            markSeen(video, true);
            added = Downloader.openWithChooser(context, url);
        } else {
            markSeen(video, true);
            MessageUtilsKt.showToastText(
                    context, R.string.downloadmanager_download_started, null);
        }

        if (!added) {
            MessageUtilsKt.showToastText(
                    context, R.string.downloadmanager_notfound, null);
        }
    }

    /**
     * Returns true only when an installed download app took the batch, or the HLS path's own
     * result for HLS streams. The counter path and the dialog path return false.
     */
    private boolean openMultiLoader(final List<Video> videos,
                                    final List<VideoStream> streams) {
        if (!(contextRef.get() instanceof AppCompatActivity)) return false;

        if (streams.get(0) instanceof HLSVideoStream) {
            return playHlsStream(videos, streams);
        }

        AppCompatActivity activity = (AppCompatActivity) contextRef.get();
        if (activity == null) return false;

        final String url = AppConfig.getString(activity, "app_url_adm_download_url", "");

        // Any one of the four download apps counts as installed.
        boolean installed = new LoaderDroid(activity).isAvailable() ||
                new IdmDownloader(activity).isAvailable() ||
                new DvGetDownloader(activity).isAvailable() ||
                new AdmDownloader(activity).isAvailable();

        if (installed) {
            downloadMultiple(videos, streams);
            return true;
        } else {
            int multiLoaderDialog = AppConfig.getInt(activity, "useMultiLoaderWarningShown", 0);
            if (multiLoaderDialog > 2) {
                downloadMultiple(videos, streams);
            } else {
                // The counter is bumped before the dialog opens, so it limits showings to three
                // regardless of the user's answer.
                multiLoaderDialog += 1;
                AppConfig.putInt(activity, "useMultiLoaderWarningShown", multiLoaderDialog);

                MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
                dialog.title(R.string.download_manager_warning_title, null);
                dialog.positiveButton(
                        R.string.dialog_install,
                        null,
                        new Function1<MaterialDialog, kotlin.Unit>() {
                            @Override
                            public kotlin.Unit invoke(MaterialDialog materialDialog) {
                                new AdmDownloader(contextRef.get()).openLink(url);
                                return null;
                            }
                        });
                dialog.negativeButton(
                        R.string.alert_dialog_cancel,
                        null,
                        new Function1<MaterialDialog, kotlin.Unit>() {
                            @Override
                            public kotlin.Unit invoke(MaterialDialog materialDialog) {
                                // Cancel downloads anyway with whatever downloadMultiple selects
                                // from the default id.
                                downloadMultiple(videos, streams);
                                return null;
                            }
                        });
                dialog.message(R.string.loader_droid_install_multiple_warning, null, null);
                dialog.show();
            }
        }

        return false;
    }

    /**
     * Wraps one video and stream so the batch HLS path is reused.
     */
    private void playHlsVideo(final Video video, VideoStream stream) {
        ArrayList<Video> videos = new ArrayList<>();
        ArrayList<VideoStream> streams = new ArrayList<>();
        videos.add(video);
        streams.add(stream);
        playHlsStream(videos, streams);
    }

    /**
     * The dialog here has no counter and is shown on every call without an app; its Cancel does
     * nothing.
     */
    private boolean playHlsStream(final List<Video> videos,
                                  final List<VideoStream> streams) {
        Context context = contextRef.get();
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;

            final String url = AppConfig.getString(context, "app_url_adm_download_url", "");

            // Adm and DvGet are checked with isVersionSupported, while M3u8Loader and Idm are
            // checked with isAvailable.
            boolean installed = new M3u8Loader(activity).isAvailable() ||
                    new IdmDownloader(activity).isAvailable() ||
                    new AdmDownloader(activity).isVersionSupported(context) ||
                    new DvGetDownloader(activity).isVersionSupported(context);

            if (installed) {
                downloadWithLoader(videos, streams);
                return true;
            }

            MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
            dialog.title(R.string.download_manager_warning_title, null);
            dialog.message(R.string.m3uloader_use_warning, null, null);
            dialog.positiveButton(
                    R.string.dialog_install,
                    null,
                    new Function1<MaterialDialog, kotlin.Unit>() {
                        @Override
                        public kotlin.Unit invoke(MaterialDialog materialDialog) {
                            new AdmDownloader(contextRef.get()).openLink(url);
                            return null;
                        }
                    });
            dialog.negativeButton(
                    R.string.alert_dialog_cancel,
                    null,
                    new Function1<MaterialDialog, kotlin.Unit>() {
                        @Override
                        public kotlin.Unit invoke(MaterialDialog materialDialog) {
                            return null;
                        }
                    });
            dialog.show();
        }
        return false;
    }

    /**
     * Needs equal-length lists and a film. The default is tried first when it is one of the four
     * ids downloadWithPlayer handles.
     */
    private void downloadWithLoader(List<Video> videos, List<VideoStream> streams) {
        Context context = contextRef.get();
        if (context == null || streams.size() != videos.size() || film == null) return;

        boolean started = false;

        int downloaderId = Downloader.getDefaultDownloaderId(context);
        if (downloaderId == 446 ||
                downloaderId == 451 ||
                downloaderId == 331 ||
                downloaderId == 332) {
            started = downloadWithPlayer(videos, streams, downloaderId);
        }

        // Then the first app found is used, in fixed order: M3u8Loader (446), IdmDownloader (451),
        // AdmDownloader (332), DvGetDownloader (331).
        if (!started) {
            if (new M3u8Loader(context).isAvailable()) {
                started = downloadWithPlayer(videos, streams, 446);
            } else if (new IdmDownloader(context).isAvailable()) {
                started = downloadWithPlayer(videos, streams, 451);
            } else if (new AdmDownloader(context).isVersionSupported(context)) {
                started = downloadWithPlayer(videos, streams, 332);
            } else if (new DvGetDownloader(context).isVersionSupported(context)) {
                started = downloadWithPlayer(videos, streams, 331);
            }
        }

        // Only a successful start marks every video seen, notifies the callback with the first
        // video and shows the started toast.
        if (started) {
            for (Video video : videos) {
                markSeen(video, true);
            }

            if (callbackRef.get() != null) {
                callbackRef.get().onPlayed(videos.get(0));
            }

            MessageUtilsKt.showToastText(
                    context, R.string.downloadmanager_download_started, null);
        }
    }

    /**
     * Returns whether the app accepted the request; cookies are added to the first stream's
     * headers only.
     */
    private boolean downloadWithPlayer(final List<Video> videos,
                                       final List<VideoStream> streams,
                                       int downloaderId) {
        final Context context = contextRef.get();

        String url = streams.get(0).getUrl();

        String cookies = BaseApiClient.getCookieHeader(url);
        if (!TextUtils.isEmpty(cookies)) {
            streams.get(0).getHeaders().put("Cookie", cookies);
        }

        if (downloaderId == 446) {
            M3u8Loader loader = new M3u8Loader(context);

            if (film != null) {
                trackEvent(context, "download", videos.get(0), film);
            }

            // With several videos the whole list is sent as a file playlist built by buildFiles.
            if (videos.size() > 1) {
                return loader.sendPlaylist(buildFiles(videos, streams));
            }

            // A single video goes with its file name, caption, substreams and the stream's
            // headers.
            Video video = videos.get(0);
            VideoStream stream = streams.get(0);
            url = stream.getUrl();
            String fileName = StreamUtils.buildFileName(film, video, stream);
            String caption = buildTitle(video, film);
            String[] subStreams = video.getSubStreams();
            return loader.launchPlayer(
                    url,
                    fileName,
                    caption,
                    null,
                    subStreams,
                    stream.getHeaders());
        } else if (downloaderId == 451) {
            IdmDownloader downloader = new IdmDownloader(context);

            if (downloader.isAvailable()) {
                if (film != null) {
                    trackEvent(context, "download", videos.get(0), film);
                }

                VideoStream stream = streams.get(0);

                // URLs and names form index-matched pairs, filled only when both lists have the
                // same length.
                String[] urls = new String[streams.size()];
                String[] names = new String[videos.size()];

                if (videos.size() == streams.size()) {
                    for (int i = 0; i < streams.size(); i++) {
                        urls[i] = streams.get(i).getUrl();
                        names[i] = StreamUtils.buildFileName(film, videos.get(i), streams.get(i));
                    }
                }

                return downloader.playPlaylist(urls, names, stream.getHeaders());
            }
        } else if (downloaderId == 331 ||
                downloaderId == 332) {
            // Builds one "url<info>name<line>" entry per item. For example, two episodes give
            // "u1<info>n1<line>u2<info>n2<line>".
            StringBuilder builder = new StringBuilder();
            if (videos.size() == streams.size()) {
                for (int i = 0; i < streams.size(); i++) {
                    builder.append(String.format("%s<info>%s<line>",
                            streams.get(i).getUrl(),
                            StreamUtils.buildFileName(film, videos.get(i), streams.get(i))));
                }
            }

            Downloader downloader = Downloader.create(downloaderId, context);
            // An unsupported version returns false. Only a DvGetDownloader with a non-empty list
            // opens the editor, and every other case ends with false below.
            if (!downloader.isVersionSupported(context)) return false;

            if (downloader instanceof DvGetDownloader && builder.length() > 0) {
                return ((DvGetDownloader) downloader).openInEditor(
                        builder.toString(), null, streams.get(0).getHeaders());
            }
        }
        return false;
    }

    /**
     * Needs equal-length lists and a film. The downloader comes from the default id: 331
     * DvGetDownloader, 332 AdmDownloader, 121 LoaderDroid, and 451 IdmDownloader when its version
     * is supported.
     */
    private void downloadMultiple(final List<Video> videos,
                                  final List<VideoStream> streams) {
        Context context = contextRef.get();
        if (context == null || streams.size() != videos.size() || film == null) return;

        Downloader downloader;

        int downloaderId = Downloader.getDefaultDownloaderId(context);
        if (downloaderId == 331) {
            downloader = new DvGetDownloader(context);
        } else if (downloaderId == 332) {
            downloader = new AdmDownloader(context);
        } else if (downloaderId == 121) {
            downloader = new LoaderDroid(context);
        } else if (downloaderId == 451 &&
                new IdmDownloader(context).isVersionSupported(context)) {
            downloader = new IdmDownloader(context);
        } else {
            // Any other id uses the system download manager, with a destination folder and a
            // storage permission request.
            downloader = new DownloadManagerDownloader(context);
            ((DownloadManagerDownloader) downloader).setDestination(getDownloadPath(film));
            ((DownloadManagerDownloader) downloader).requestStoragePermission(context);
        }

        boolean started = false;
        if (downloader.isAvailable()) {
            StringBuilder builder = new StringBuilder();

            String[] urls = new String[videos.size()];
            String[] names = new String[videos.size()];

            // Each item gets its cookies added to its own headers, plus a file name, before it is
            // handed on or collected.
            for (int i = 0; i < videos.size(); i++) {
                Video video = videos.get(i);
                VideoStream stream = streams.get(i);
                String url = stream.getUrl();
                String cookies = BaseApiClient.getCookieHeader(url);
                if (!TextUtils.isEmpty(cookies)) {
                    stream.getHeaders().put("Cookie", cookies);
                }
                String fileName = StreamUtils.buildFileName(film, video, stream);
                urls[i] = url;
                names[i] = fileName;

                if (downloader instanceof LoaderDroid) {
                    // started is overwritten on each item, so it reflects the last enqueue only.
                    started = ((LoaderDroid) downloader).enqueueDownload(
                            url, fileName, null, null, stream.getHeaders(), true);
                } else if (downloader instanceof DvGetDownloader) {
                    builder.append(String.format("%s<info>%s<line>",
                            url, fileName));
                } else if (downloader instanceof DownloadManagerDownloader) {
                    // The last argument is true only for the final item (i + 1 == size), for
                    // example the third of three.
                    started = ((DownloadManagerDownloader) downloader).enqueueRequest(
                            url, fileName, null, stream.getHeaders(), null,
                            i + 1 == videos.size());
                }
            }

            // IdmDownloader and DvGetDownloader take the whole batch once after the loop instead
            // of item by item.
            if (downloader instanceof IdmDownloader) {
                started = ((IdmDownloader) downloader).playPlaylist(
                        urls, names, streams.get(0).getHeaders());
            }

            if (downloader instanceof DvGetDownloader && builder.length() > 0) {
                started = ((DvGetDownloader) downloader).openInEditor(
                        builder.toString(), null, streams.get(0).getHeaders());
            }
        }

        if (started) {
            for (Video video : videos) {
                markSeen(video, true);
            }

            if (callbackRef.get() != null) {
                callbackRef.get().onPlayed(videos.get(0));
            }

            MessageUtilsKt.showToastText(
                    context, R.string.downloadmanager_download_started, null);
        }
    }

    /**
     * Builds Downloads/<app label>/<film name>/<season - title> as an absolute path. The
     * characters | ? * < " : > [ ] / ' are removed from the last two parts, so "Film: Part 2"
     * becomes "Film Part 2".
     */
    private String getDownloadPath(Film film) {
        java.io.File extDownload =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        java.io.File parentFolder = new java.io.File(extDownload, AppDiagnostics.getAppLabel(contextRef.get()));
        if (film != null) {
            parentFolder = new java.io.File(parentFolder, film.getName().replaceAll("[|\\?*<\\\":>\\[\\]/']+", ""));
        }
        if (translation != null) {
            String subFolderName = String.format("%d - %s", translation.getSeason(), translation.getTitle());
            parentFolder = new java.io.File(parentFolder, subFolderName.replaceAll("[|\\?*<\\\":>\\[\\]/']+", ""));
        }
        return parentFolder.getAbsolutePath();
    }

    /**
     * Without mustUse the default player id is returned unchecked.
     */
    private static int choosePlayer(Context context, boolean mustUse) {
        int defaultPlayerId = ExternalPlayer.getDefaultPlayerId(context);
        if (!mustUse) {
            return defaultPlayerId;
        }

        // With mustUse the default wins if it is supported; otherwise the first supported player
        // that is installed is used, in list order.
        int[] supportedIds = PlayerSupport.getSupportedPlayerIds(context);
        for (int playerId : supportedIds) {
            if (playerId == defaultPlayerId) {
                return defaultPlayerId;
            }
        }

        for (int id : supportedIds) {
            ExternalPlayer player = ExternalPlayer.createPlayer(id, context);
            if (player.isInstalled()) {
                return id;
            }
        }

        // With none installed, a toast is shown and 0 is returned.
        android.widget.Toast
                .makeText(context, R.string.videoplayer_notfound, android.widget.Toast.LENGTH_LONG)
                .show();
        return 0;
    }

    /**
     * Needs a non-null film, because the title and poster are read from it. Episodes get the flag
     * and an episode number, and HLS and DASH streams get their MIME types.
     */
    public static File toFile(Film film, Video video, VideoStream stream) {
        File file = new File(stream.getUrl(), buildTitle(video, film));
        file.setId(PlaybackTracker.getPlaybackId(video));
        file.setFileName(StreamUtils.buildFileName(film, video, stream));
        file.setOpenSubQuery(StreamUtils.buildDisplayName(film, video, stream));
        file.setThumbnail(film.getPoster());
        file.setSubtitle(video.getSubtitle());
        file.setSubstreams(video.getSubStreams());
        file.setHeaders(stream.getHeaders());

        if (video instanceof Episode) {
            file.setEpisode(true);
            file.setEpNum(EpisodeFormatter.toEpNum((Episode) video));
        }

        if (stream instanceof HLSVideoStream) {
            file.setType("application/vnd.apple.mpegurl");
        }
        if (stream instanceof DashVideoStream) {
            file.setType("application/dash+xml");
        }

        return file;
    }

    /**
     * Inverse of toFile for playlist entries. Returns null for a null file. Season and episode are
     * set only when parsing yields at least two numbers, and the video gets one plain stream with
     * the file's URL.
     */
    public static Video toVideo(PlayList playList, File file) {
        Video video = null;
        if (file != null) {
            if (file.isEpisode()) {
                Episode episode = new Episode();
                video = episode;
                episode.setTranslationId(playList.getFolderId());
                int[] sn = EpisodeFormatter.parseEpNum(file.getEpNum());
                if (sn != null && sn.length > 1) {
                    episode.setSeason(sn[0]);
                    episode.setEpisode(sn[1]);
                }
            } else {
                video = new Video();
            }

            video.setSourceId(playList.getSourceId());
            video.setLanguageId(playList.getLanguage());
            video.setId(file.getId());
            video.getStreams().add(new VideoStream(file.getUrl()));
        }

        return video;
    }

    private static String buildTitle(Video video, Film film) {
        // The video title is appended in parentheses unless it already contains the film name,
        // compared case-insensitively.
        String title = film.getName();
        if (!TextUtils.isEmpty(video.getTitle()) &&
                !video.getTitle().toLowerCase().contains(title.toLowerCase())) {
            title = String.format("%s (%s)", title, video.getTitle());
        }
        // Episodes replace that title with "SxE (film)", for example "1x3 (Film)".
        if (video instanceof Episode) {
            title = String.format(
                    "%dx%d (%s)",
                    ((Episode) video).getSeason(),
                    ((Episode) video).getEpisode(),
                    film.getName());
        }
        return title == null ? "" : title;
    }

    /**
     * Analytics failures are logged so that they cannot interrupt playback or downloads.
     */
    private static void trackEvent(Context context, String action, Video video, Film film) {
        try {
            AnalyticsLogger.logVideoEvent(context, action, film, video);
        } catch (Exception ex) {
            ErrorLogger.e(ex);
        }
    }
}

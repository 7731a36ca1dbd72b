/*
 * Plays a list of VAST ad tags full screen, with this activity acting as the video player that the
 * IMA SDK drives, backed by ExoPlayer. The tag list comes from the intent as a string array. Each
 * entry is a numeric type, a colon and a URL, and tagIndex steps through the entries whenever a
 * request fails, a timeout fires or playback stalls; once the list runs out the activity finishes
 * with result 17. loadTag builds the IMA request, onAdsManagerLoaded initialises the manager, IMA
 * then calls loadAd and playAd, and ad events such as COMPLETED or SKIPPED finish the activity.
 * Three Handler runnables act as start, preroll and progress timeouts, and the released, finished,
 * loadingAd and clickedThrough flags decide what each late callback may still do.
 */
package com.peldavel.fvid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.peldavel.fvid.model.AdsRes;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.peldavel.conf.AppConfig;
import com.peldavel.load.fvid.AnalyticsEvents;
import com.peldavel.load.fvid.NetworkNames;
import com.trello.rxlifecycle3.LifecycleProvider;
import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.RxLifecycle;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The activity implements the IMA player, progress-provider and listener interfaces itself, so
 * every SDK callback and every ExoPlayer video callback lands on this one instance and shares its
 * fields.
 */
public class FVIDPlayerActivity extends AppCompatActivity
        implements ContentProgressProvider,
        AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener, VideoAdPlayer,
        VideoListener,
        LifecycleProvider<ActivityEvent> {
  @Override
  public void onVideoSizeChanged(final int width, final int height, int unappliedRotationDegrees,
                                 final float pixelWidthHeightRatio) {

    if (aspectRatioFrame != null) {
      // Display aspect is width times pixel ratio over height, so 1280x720 with square pixels
      // gives about 1.78; a zero height would divide by zero, so 1 is used instead.
      final float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
      aspectRatioFrame.setAspectRatio(aspectRatio);
    }
  }

  @Override
  public void onRenderedFirstFrame() {
  }

  /**
   * Forwards ExoPlayer state to the IMA callbacks registered through addCallback, and sends player
   * errors into the tag fallback chain.
   */
  private class PlayerEventListener implements Player.EventListener {

    @Override
    public void onPlayerError(ExoPlaybackException error) {
      // handlePlaybackError returns true only when ad media was loading, meaning it has already
      // moved to the next tag or finished, so only those errors are logged.
      if (handlePlaybackError()) {
        timber.log.Timber.e(error, "PlayerError");
      }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      // The spinner shows only while buffering with playback requested.
      final boolean showBuffer = playbackState == Player.STATE_BUFFERING && playWhenReady;
      progressBar.setVisibility(showBuffer ? View.VISIBLE : View.GONE);

      switch (playbackState) {
        case Player.STATE_ENDED: {
          // Clearing loadingAd marks the ad media as done, so later errors and timeouts no longer
          // treat it as playing. Telling each callback onEnded lets the SDK close out the ad.
          loadingAd = false;
          for (VideoAdPlayerCallback callback : callbacks) {
            callback.onEnded(currentMedia);
          }
          break;
        }
      }
    }

    @Override
    public void onPositionDiscontinuity(int p1) {
      // Any position discontinuity is also reported to IMA as the end of the current media.
      for (VideoAdPlayerCallback callback : callbacks) {
        callback.onEnded(currentMedia);
      }
    }

    @Override
    public void onTracksChanged(TrackGroupArray p1, TrackSelectionArray p3) {
    }

  }

  /**
   * A BehaviorSubject replays the latest lifecycle event to new subscribers, which bindUntilEvent
   * and bindToLifecycle rely on.
   */
  private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

  /**
   * Static, so one cookie store is shared by every instance; onCreate installs it as the
   * process-wide default, and the static block sets it to accept all cookies.
   */
  private static final CookieManager cookieManager = new CookieManager();

  private DefaultTrackSelector trackSelector;
  private SurfaceView surfaceView;
  private SimpleExoPlayer player;
  private AspectRatioFrameLayout aspectRatioFrame;
  private FrameLayout adContainer;
  private ProgressBar progressBar;

  /**
   * Index into tagUrls. It only grows, through advanceToNextTag.
   */
  private int tagIndex = 0;
  /**
   * Null until onCreate reads the "uri" extra. currentTagUrl and getTagType index it without a
   * null check, so they need it set.
   */
  private String[] tagUrls = null;
  private Handler handler;
  /**
   * releasePlayer cancels these three runnables and sets them to null, and the null guards at each
   * postDelayed then stop any further scheduling.
   */
  private Runnable startTimeoutRunnable = new Runnable() {
    @Override
    public void run() {
      onStartTimeout();
    }
  };
  private Runnable prerollTimeoutRunnable = new Runnable() {
    @Override
    public void run() {
      onPrerollTimeout();
    }
  };
  private Runnable progressWatchdogRunnable = new Runnable() {
    @Override
    public void run() {
      checkPlaybackProgress();
    }
  };

  private AdsLoader adsLoader;
  private AdsManager adsManager;
  /**
   * Last player position seen by the watchdog. Zero means no progress has been observed, which
   * both timeout checks read as "never started".
   */
  long lastPosition = 0;

  /**
   * Set by releasePlayer and never cleared in this class. Once it is true, loadTag and onAdEvent
   * return early.
   */
  private boolean released = false;

  private CompositeDisposable disposables = new CompositeDisposable();

  /**
   * True from preparePlayer, given a non-empty URL, until the player ends, errors or a new tag
   * load starts. onAdError uses it to tell playback errors (P) from request-stage errors (S).
   */
  private boolean loadingAd = false;
  /**
   * Last IMA error number; onPrerollTimeout appends it to its report.
   */
  private int errorCode = 0;

  static {
    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
  }

  /**
   * Returns the text after the first colon of the current entry when it starts with "http", and an
   * empty string otherwise. For example, "3:http…" yields everything after "3:". A bare URL
   * without the type prefix splits at its own scheme colon, leaving text that starts with "//", so
   * it yields an empty string, as do entries with no colon or a leading colon.
   */
  private String currentTagUrl() {
    if (tagIndex < tagUrls.length) {
      String url = tagUrls[tagIndex];
      if (url.indexOf(":") > 0) {
        url = url.substring(url.indexOf(":") + 1);
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
          return url;
        }
      }
    }
    return "";
  }

  private PlayerEventListener playerListener = null;

  /**
   * Creates the listener lazily and keeps it, so the same instance can be removed later.
   * preparePlayer sets it back to null whenever it builds a new track selector.
   */
  private PlayerEventListener getPlayerListener() {
    if (playerListener == null) {
      playerListener = new PlayerEventListener();
    }

    return playerListener;
  }

  /**
   * Stops and releases the player first. Only when ad media was loading does it report the error
   * and then move to the next tag or finish with 17. It returns false when no ad was loading and
   * leaves the activity running.
   */
  private boolean handlePlaybackError() {
    if (player != null) {
      player.removeVideoListener(this);
      if (playerListener != null) {
        player.removeListener(playerListener);
      }

      player.stop();
      player.release();
    }

    if (loadingAd) {
      loadingAd = false;
      reportEvent("error", "plError");
      if (advanceToNextTag()) {
        return true;
      }
      finishWithCode(17);
    } else {
      return false;
    }
    return true;
  }

  /**
   * Resets the progress baseline, stops the watchdog and detaches this activity from the old
   * loader, so that loader's late callbacks are ignored, then loads the next entry. With three
   * tags and tagIndex 2, the check 3 > 3 fails, so it returns false and the caller must finish.
   */
  private boolean advanceToNextTag() {
    lastPosition = 0;
    if (handler != null && progressWatchdogRunnable != null) {
      handler.removeCallbacks(progressWatchdogRunnable);
    }
    if (adsLoader != null) {
      adsLoader.removeAdErrorListener(this);
      adsLoader.removeAdsLoadedListener(this);
    }
    if (tagUrls != null && tagUrls.length > tagIndex + 1) {
      loadTag(++tagIndex);
      return true;
    }

    return false;
  }

  /**
   * Acts only while an ad is current and the player is ready or buffering with play requested.
   * Empty tags and tags containing "tap=f" are skipped.
   */
  private void openClickThrough() {
    if (player != null && player.getPlayWhenReady()
            && (player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_BUFFERING)) {
      if (adsManager != null) {
        Ad cad = adsManager.getCurrentAd();
        if (cad != null) {
          try {
            String tagUrl = currentTagUrl();

            if (TextUtils.isEmpty(tagUrl) || tagUrl.contains("tap=f")) {
              return;
            }

            // getDeclaredMethod finds only methods declared on the ad's exact runtime class, not
            // on a superclass. Any lookup, invoke or cast failure lands in the catch below and is
            // only logged.
            Method getClickUrlMethod = cad.getClass()
                    .getDeclaredMethod("getClickThruUrl");
            if (getClickUrlMethod != null) {
              String clickUrl = (String) getClickUrlMethod.invoke(cad);
              if (!TextUtils.isEmpty(clickUrl)) {
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                newIntent.setData(Uri.parse(clickUrl));
                startActivity(newIntent);
                adsManager.clicked();
                // Setting clickedThrough makes onResume finish the activity once the user returns
                // from the opened view.
                clickedThrough = true;
              }
            }
          } catch (Exception ex) {
            timber.log.Timber.e(ex);
          }
        }
      }
    }
  }

  private void onStartTimeout() {
    // Scheduled 6500 ms after onCreate. The single & on booleans gives the same result as && here.
    // It sets result 17 directly, without the intent extras that finishWithCode adds.
    if (!loadingAd & lastPosition == 0 && !released && !clickedThrough) {
      // player just not loading ads and not started, something wrong

      setResult(17);
      reportEvent("error", "ps_timeout");
      finish();
    }
  }

  private void onPrerollTimeout() {
    // Posted 1000 ms after a request-stage IMA error that is not treated as a network error. If
    // still nothing has started, it reports the stored error number and moves on.
    if (!loadingAd && lastPosition == 0 && !released && !clickedThrough) {
      reportEvent("error", "pse_timeout" + Integer.toString(errorCode));
      if (advanceToNextTag()) {
        return;
      }
      finishWithCode(17);
    }
  }

  /**
   * Watchdog that first runs 4000 ms after loadAd and then every 3500 ms while the position keeps
   * changing. loadAd resets lastPosition to 0, so an ad still at position 0 at the first check
   * counts as stalled and triggers the next tag or result 17.
   */
  private void checkPlaybackProgress() {
    long lastSnap = 0;
    if (player != null) {
      lastSnap = player.getCurrentPosition();
    }

    if (released || clickedThrough || lastPosition != lastSnap) {
      lastPosition = lastSnap;
      // Past 100 ms of progress, it stores the tag type and the current Unix seconds under
      // "fvid_l", for example "3_" followed by the seconds for tag type 3.
      if (lastSnap > 100) {
        AppConfig.putString(this, "fvid_l",
                String.format("%d_%d", getTagType(),
                        System.currentTimeMillis() / 1000));
      }

      if (handler != null && progressWatchdogRunnable != null) {
        handler.postDelayed(progressWatchdogRunnable, 3500);
      }
    } else {
      reportEvent("error", "plp_timeout");
      if (advanceToNextTag()) {
        return;
      }
      finishWithCode(17);
    }
  }

  /**
   * Cancels and nulls all three runnables, destroys the ads manager and sets released, so queued
   * SDK events are ignored from then on. The player is detached from its listeners and surface
   * before it is released.
   */
  private void releasePlayer() {
    if (startTimeoutRunnable != null && handler != null) {
      handler.removeCallbacks(startTimeoutRunnable);
      startTimeoutRunnable = null;
    }
    if (prerollTimeoutRunnable != null && handler != null) {
      handler.removeCallbacks(prerollTimeoutRunnable);
      prerollTimeoutRunnable = null;
    }
    if (progressWatchdogRunnable != null && handler != null) {
      handler.removeCallbacks(progressWatchdogRunnable);
      progressWatchdogRunnable = null;
    }

    if (adsManager != null) {
      adsManager.destroy();
      adsManager = null;
    }

    if (trackSelector != null) {
      trackSelector = null;
    }

    released = true;

    if (player != null) {
      player.removeVideoListener(this);
      if (playerListener != null) {
        player.removeListener(playerListener);
      }
      player.stop();
      player.clearVideoSurfaceView(surfaceView);
      player.release();
      player = null;
    }
  }

  /**
   * Guards finishWithCode so only the first result is set. reportEvent also goes silent once this
   * is true.
   */
  private boolean finished = false;

  private boolean clickedThrough = false;

  private void finishPlayback() {
    finishWithCode(RESULT_OK);
  }

  /**
   * Code 7, which onResume passes after a click-through, is mapped to RESULT_OK. The intent
   * carries "code" = 26517 + tag type (26520 for type 3) and, when there is one, the current tag
   * URL as data.
   */
  private void finishWithCode(int code) {
    if (code == 7) {
      code = RESULT_OK;
    }

    if (!finished) {
      finished = true;
      Intent intent = new Intent(Intent.ACTION_VIEW);
      String myUriStr = currentTagUrl();
      if (myUriStr == null) {
        myUriStr = "";
      }

      int tagType = getTagType();
      intent.putExtra("code", 26517 + tagType);
      if (!TextUtils.isEmpty(myUriStr)) {
        intent.setData(Uri.parse(myUriStr));
      }

      timber.log.Timber.d("finish = %d; %s; %d", code, myUriStr, tagType);

      setResult(code, intent);
      finish();
    }
  }

  /**
   * The parameter shadows the field, but currentTagUrl reads the field. Callers pass either the
   * field itself or ++tagIndex, so the two agree.
   */
  private void loadTag(int tagIndex) {
    // Cleared so that errors from the new request count as request-stage errors.
    loadingAd = false;

    if (released) {
      return;
    }

    String tagUrl = null;
    if (tagUrls != null && tagUrls.length > 0 && tagUrls.length > tagIndex) {
      tagUrl = currentTagUrl();
    }

    // A null list, an index past the end or an entry without a valid http URL all end with result
    // 17 and no intent extras.
    if (TextUtils.isEmpty(tagUrl)) {
      timber.log.Timber.d("TagEmpty");
      setResult(17);
      finish();
      return;
    }

    // vast redirection (ads)
    if (tagUrl.endsWith(".ads")) {
      // replace removes every ".ads" in the URL, not only the suffix. applyPrerollTag later
      // rewrites this entry and calls loadTag again.
      loadAdInfo(tagUrl.replace(".ads", ""));
      return;
    }

    // The macro is replaced only when a stored ADV_ID exists; otherwise the placeholder stays in
    // the URL.
    if (tagUrl.contains("[ADV_ID]")) {
      String advId = AppConfig.getString(this, "ADV_ID", "");
      if (!TextUtils.isEmpty(advId)) {
        tagUrl = tagUrl.replace("[ADV_ID]", advId);
      }
    }

    // Unix seconds fill the cache-busting macro, so repeated requests for the same tag differ.
    long curr = System.currentTimeMillis() / 1000;
    tagUrl = tagUrl.replace("[CACHEBUSTING]", Long.toString(curr));

    try {
      timber.log.Timber.d("tag: %s", tagUrl);

      final ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
      final AdDisplayContainer container = sdkFactory.createAdDisplayContainer();
      // IMA drives this activity as its player and draws its ad UI inside adContainer.
      container.setPlayer(this);

      container.setAdContainer(adContainer);
      final ImaSdkSettings settings = sdkFactory.createImaSdkSettings();
      settings.setLanguage(Locale.getDefault().getLanguage());
      settings.setPlayerType("google/exo.ext.ima");
      settings.setPlayerVersion("2.10.5");
      AdsRequest request = sdkFactory.createAdsRequest();
      request.setAdWillAutoPlay(true);

      request.setVastLoadTimeout(5000); //5s

      request.setAdTagUrl(tagUrl);
      request.setContentProgressProvider(this);
      // A new loader is created for each tag; advanceToNextTag detaches listeners from the
      // previous one.
      adsLoader = sdkFactory.createAdsLoader(this, settings, container);
      adsLoader.addAdErrorListener(this);
      adsLoader.addAdsLoadedListener(this);
      adsLoader.requestAds(request);
      reportEvent("requested", tagUrl);
    } catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError ex) {
      setResult(17);
      reportEvent("error", "initException");
      finish();
    }
  }

  @Override
  public void addCallback(VideoAdPlayerCallback callback) {
    // Callbacks registered here receive onPlay from playAd and onEnded from the player listener.
    callbacks.add(callback);
  }

  @Override
  public VideoProgressUpdate getAdProgress() {
    if (player == null) {
      // Until a player exists, the SDK is told that time is not ready.
      return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
    }
    return new VideoProgressUpdate(player.getCurrentPosition(),
            player.getDuration());
  }

  @Override
  public int getVolume() {
    if (player == null) {
      return 0;
    }
    // Player volume runs from 0 to 1 and is scaled to percent, so 0.75 becomes 75.
    return (int) (player.getVolume() * 100);
  }

  @Override
  public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
    currentMedia = adMediaInfo;
    // Builds a fresh player for this media, then shows the ad warning with the network name for
    // the current tag type.
    preparePlayer(adMediaInfo.getUrl());

    TextView t = (TextView) findViewById(R.id.adInfoText);
    if (t != null) {
      t.setText(String.format("%s (%s)", getString(R.string.ad_warning), NetworkNames.networkName(getTagType())));
    }

    // Restarts the watchdog with a 4000 ms first check, measured from a zero baseline.
    lastPosition = 0;
    if (handler != null && progressWatchdogRunnable != null) {
      handler.removeCallbacks(progressWatchdogRunnable);
      handler.postDelayed(progressWatchdogRunnable, 4000);
    }
  }

  /* Listeners */

  @Override
  public void onAdError(AdErrorEvent adErrorEvent) {
    // The local errorCode enum shadows the int field, which is set from its number.
    if (adErrorEvent.getError() != null) {
      timber.log.Timber.e(adErrorEvent.getError(), adErrorEvent.toString());
      AdError.AdErrorCode errorCode = adErrorEvent.getError().getErrorCode();
      this.errorCode = errorCode.getErrorNumber();
      // Reported as adErrorP while ad media is loading and as adErrorS before that. During
      // playback nothing more happens here; the watchdog and player errors handle that case.
      reportEvent("adError" + (loadingAd ? "P" : "S"), Integer.toString(this.errorCode));
      if (!loadingAd) {
        //preroll network error
        if (this.errorCode < 300
                || errorCode == AdError.AdErrorCode.ADS_REQUEST_NETWORK_ERROR
                || errorCode == AdError.AdErrorCode.VAST_MALFORMED_RESPONSE
                || errorCode == AdError.AdErrorCode.VAST_EMPTY_RESPONSE) {
          reportEvent("error", "cd" + Integer.toString(this.errorCode));
          if (advanceToNextTag()) {
            return;
          }
          finishWithCode(17);
        } else if (this.handler != null && this.prerollTimeoutRunnable != null) {
          this.handler.postDelayed(this.prerollTimeoutRunnable, 1000);
        }
      }
    }
  }

  @Override
  public void onAdEvent(AdEvent adEvent) {
    if (released) {
      return;
    }

    timber.log.Timber.d(adEvent.toString());

    switch (adEvent.getType()) {
      case LOADED:
        // adsManager is set in onAdsManagerLoaded before init, and init is what leads to LOADED,
        // so it is non-null here.
        adsManager.start();
        break;
      case STARTED:
        onAdStarted(adEvent);
        break;
      case SKIPPED:
        reportEvent("ok", "skipped");
        finishPlayback();
        break;
      case CLICKED:
        reportEvent("ok", "clicked");
        // CLICKED only sets the flag; onResume then finishes with code 7.
        this.clickedThrough = true;
        break;
      case TAPPED:
        openClickThrough();
        break;
      case COMPLETED:
        reportEvent("ok", "completed");
        finishPlayback();
        break;
      default:
        break;
    }
  }

  /*
   * ADS EVENT LISTENERS
   */

  @Override
  public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
    try {
      // Any earlier manager is detached and destroyed before the new one replaces it.
      if (this.adsManager != null) {
        this.adsManager.removeAdEventListener(this);
        this.adsManager.destroy();
      }
      this.adsManager = adsManagerLoadedEvent.getAdsManager();
      this.adsManager.addAdEventListener(this);

      // Restricts the ad media the SDK may choose to types that buildMediaSource can map to
      // progressive, DASH or HLS sources.
      ArrayList<String> mTypes = new ArrayList<>(
              Arrays.asList("video/mp4", "video/webm", "video/3gpp", "application/dash+xml",
                      "application/x-mpegURL", "audio/mp4", "audio/mpeg"));

      final AdsRenderingSettings settings = ImaSdkFactory.getInstance()
              .createAdsRenderingSettings();
      settings.setEnablePreloading(true);
      settings.setMimeTypes(mTypes);
      settings.setFocusSkipButtonWhenAvailable(true);
      this.adsManager.init(settings);
    } catch (Exception ex) {
      // Any setup failure ends with result 17 and no intent extras.
      setResult(17);
      reportEvent("error", "initException");
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    // The same value finishWithCode puts in its "code" extra, used here as the result code itself.
    int code = 26517 + getTagType();

    long position = 0;
    if (player != null) {
      position = player.getCurrentPosition();
    }

    // Backing out within the first 12000 ms reports the tag's result code if its network is a known one.
    // Otherwise result 1.
    if (!TextUtils.isEmpty(NetworkNames.networkName(getTagType())) && position < 12000) {
      setResult(code);
    } else {
      setResult(1);
    }

    if (this.adsManager != null) {
      // The ad is skipped before super.onBackPressed finishes the activity.
      this.adsManager.skip();
    }

    reportEvent("cancel", "back");
    super.onBackPressed();
  }

  /*
   * ACTIVITY LIFECYCLE DELEGATES
   */

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.lifecycleSubject.onNext(ActivityEvent.CREATE);

    setContentView(R.layout.activity_player);

    // The handler is created on the main thread and posts every timeout runnable there.
    handler = new Handler();

    // Installed as the process-wide default only once, for all instances.
    if (CookieHandler.getDefault() != cookieManager) {
      CookieHandler.setDefault(cookieManager);
    }

    adContainer = (FrameLayout) findViewById(R.id.adControllers);
    aspectRatioFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
    aspectRatioFrame.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

    surfaceView = (SurfaceView) findViewById(R.id.surface_view);
    progressBar = (ProgressBar) findViewById(R.id.progress_bar);

    if (handler != null && startTimeoutRunnable != null) {
      // The start timeout begins before any tag is loaded; loadTag runs later from onStart or
      // onResume.
      handler.postDelayed(startTimeoutRunnable, 6500);
    }

    // read params
    if (getIntent() != null) {
      // May be null when the extra is missing; loadTag then finishes with 17.
      tagUrls = getIntent().getStringArrayExtra("uri");
    }
  }

  @Override
  protected void onDestroy() {
    // DESTROY is emitted before disposing, so streams bound to it complete first.
    this.lifecycleSubject.onNext(ActivityEvent.DESTROY);

    disposables.dispose();

    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();

    this.lifecycleSubject.onNext(ActivityEvent.PAUSE);

    // On API 23 and below the player is released here and tags load in onResume; on newer APIs,
    // onStart and onStop do this instead.
    if (Util.SDK_INT <= 23) {
      releasePlayer();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    this.lifecycleSubject.onNext(ActivityEvent.RESUME);

    // Coming back from a click-through ends the activity with 7, which finishWithCode maps to
    // RESULT_OK.
    if (clickedThrough) {
      finishWithCode(7);
      return;
    }

    if (Util.SDK_INT <= 23) {
      loadTag(tagIndex);
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    this.lifecycleSubject.onNext(ActivityEvent.START);

    if (Util.SDK_INT > 23) {
      loadTag(tagIndex);
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    this.lifecycleSubject.onNext(ActivityEvent.STOP);

    if (Util.SDK_INT > 23) {
      releasePlayer();
    }
  }

  @Override
  public void pauseAd(AdMediaInfo adMediaInfo) {
    if (this.player != null) {
      this.player.setPlayWhenReady(false);
    }
  }

  @Override
  public void playAd(AdMediaInfo adMediaInfo) {
    if (this.player != null) {
      this.player.setPlayWhenReady(true);
      // onPlay reaches the callbacks only when a player exists.
      for (VideoAdPlayer.VideoAdPlayerCallback callback : this.callbacks) {
        callback.onPlay(adMediaInfo);
      }
    }
  }

  @Override
  public void removeCallback(VideoAdPlayerCallback callback) {
    this.callbacks.remove(callback);
  }

  public void resumeAd() {
  }

  @Override
  public void stopAd(AdMediaInfo adMediaInfo) {
    if (this.player != null) {
      this.player.setPlayWhenReady(false);
    }
  }

  /**
   * The player itself is released with the activity (releasePlayer).
   */
  @Override
  public void release() {
  }

  @Override
  public VideoProgressUpdate getContentProgress() {
    return null;
  }

  private void preparePlayer(String url) {
    if (!TextUtils.isEmpty(url)) {
      // Protocol-relative media URLs get https.
      if (url.startsWith("//")) {
        url = "https:" + url;
      }
      loadingAd = true;
      timber.log.Timber.d("play: %s", url);
    }

    // The previous player is fully detached and released before a new one is built; every ad gets
    // its own player.
    if (this.player != null) {
      if (playerListener != null) {
        this.player.removeListener(playerListener);
      }
      this.player.removeVideoListener(this);
      this.player.stop();
      this.player.clearVideoSurfaceView(surfaceView);
      this.player.release();
    }

    // A track selector is built only when none exists, which happens after releasePlayer has
    // nulled it. Dropping the listener at that point forces getPlayerListener to create a new one.
    if (trackSelector == null) {
      AdaptiveTrackSelection.Factory trackSelectionFactory =
              new AdaptiveTrackSelection.Factory();
      trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);
      if (playerListener != null) {
        if (player != null) {
          player.removeListener(playerListener);
        }
        playerListener = null;
      }
    }

    this.player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
    // Starts at 75% of the default volume, so 1.0 becomes 0.75; a muted player stays at 0.
    float currVolume = player.getVolume() * 0.75f;
    if (currVolume > 0) {
      this.player.setVolume(currVolume);
    }
    this.player.addListener(getPlayerListener());
    this.player.addVideoListener(this);
    this.player.setVideoSurfaceView(this.surfaceView);

    // The media source type comes from buildMediaSource, which can also use the current ad's MIME
    // type.
    this.player.prepare(buildMediaSource(Uri.parse(url)));

    reportEvent("play", url);
  }

  private void loadAdInfo(final String adInfoUrl) {
    // The fetch runs on the io scheduler and delivers on the main thread. An empty result becomes
    // an empty AdsRes, and the stream is dropped on DESTROY. Both success and error end in
    // applyPrerollTag; null or empty data moves on to the next tag.
    this.disposables.add(AdInfoLoader.loadAdInfo(adInfoUrl)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .defaultIfEmpty(new AdsRes())
            .compose(this.<AdsRes>bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(new Consumer<AdsRes>() {
              @Override
              public void accept(final AdsRes adsRes) throws Exception {
                FVIDPlayerActivity.this.applyPrerollTag(adsRes);
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(final Throwable throwable) throws Exception {
                timber.log.Timber.e(throwable);

                FVIDPlayerActivity.this.applyPrerollTag(null);
              }
            })
    );
  }

  /**
   * IMA callbacks added and removed by the SDK, iterated to forward play and end events.
   */
  private List<VideoAdPlayerCallback> callbacks = new ArrayList<>();

  /**
   * Set by loadAd and passed back to callbacks in onEnded.
   */
  private AdMediaInfo currentMedia;

  private HttpDataSource.Factory buildHttpDataSourceFactory() {
    // Uses the same user agent as the player type given to the IMA settings.
    return new DefaultHttpDataSourceFactory("google/exo.ext.ima");
  }

  private DataSource.Factory buildDataSourceFactory() {
    return new DefaultDataSourceFactory(this, buildHttpDataSourceFactory());
  }

  @Override
  public Observable<ActivityEvent> lifecycle() {
    return this.lifecycleSubject;
  }

  @Override
  public final <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
    return RxLifecycle.bindUntilEvent(this.lifecycleSubject, event);
  }

  @Override
  public final <T> LifecycleTransformer<T> bindToLifecycle() {
    return RxLifecycleAndroid.bindActivity(this.lifecycleSubject);
  }


  /**
   * Returns the digits before the first colon, so "3:…" gives 3. A missing or non-numeric prefix
   * gives 2, and a digit string too large for an int makes parseInt throw.
   */
  private int getTagType() {
    if (tagIndex < tagUrls.length) {
      String url = tagUrls[tagIndex];
      if (url.indexOf(":") > 0) {
        String tagType = url.substring(0, url.indexOf(":"));
        if (!TextUtils.isEmpty(tagType) && TextUtils.isDigitsOnly(tagType)) {
          return Integer.parseInt(tagType);
        }
      }
    }

    return 2;
  }

  private void applyPrerollTag(final AdsRes adsRes) {
    String preroll = adsRes != null ? adsRes.preroll : null;
    // The bounds check comes before the write below, which replaces the current entry in place.
    if (TextUtils.isEmpty(preroll) || tagIndex >= tagUrls.length) {
      if (advanceToNextTag()) {
        return;
      }
      finishWithCode(17);
    } else {
      int tagType = getTagType();
      // Keeps the entry's type and swaps in the fetched preroll, so type 3 gives "3:" followed by
      // the preroll URL. A preroll that does not start with http then fails in currentTagUrl, and
      // loadTag finishes with 17.
      tagUrls[tagIndex] = String.format("%d:%s", tagType, preroll);
      loadTag(tagIndex);
    }
  }

  private void onAdStarted(AdEvent event) {
    if (this.adsManager != null) {
      // Gives the ad UI focus once the ad starts, so a skip button can take it.
      this.adsManager.focus();
    }
  }

  private void reportEvent(String event, String value) {
    // Nothing is logged once a result has been set.
    if (finished) {
      return;
    }

    AnalyticsEvents.logError(this, getTagType(), event, value, null);
  }

  private MediaSource buildMediaSource(Uri uri) {
    // inferContentType works from the URI alone. When it finds neither DASH nor HLS, the current
    // ad's MIME type may override it, and an unknown MIME type leaves the inferred value.
    int type = Util.inferContentType(uri);

    // when the URI is neither DASH nor HLS, take the type from the ad's MIME type
    if (type != C.TYPE_DASH && type != C.TYPE_HLS) {
      if (adsManager != null) {
        Ad ad = adsManager.getCurrentAd();
        if (ad != null) {
          final String mimeType = ad.getContentType();

          if (!TextUtils.isEmpty(mimeType)) {
            if ("video/mp4".equalsIgnoreCase(mimeType)
                    || "video/webm".equalsIgnoreCase(mimeType)
                    || "video/3gpp".equalsIgnoreCase(mimeType)) {
              type = C.TYPE_OTHER;
            } else if ("application/dash+xml".equalsIgnoreCase(mimeType)) {
              type = C.TYPE_DASH;
            } else if ("application/x-mpegURL".equalsIgnoreCase(mimeType)) {
              type = C.TYPE_HLS;
            }
          }
        }
      }
    }

    switch (type) {
      case C.TYPE_DASH:
        return new DashMediaSource.Factory(
                new DefaultDashChunkSource.Factory(buildDataSourceFactory()),
                buildDataSourceFactory()
        ).createMediaSource(uri);
      case C.TYPE_HLS:
        return new HlsMediaSource.Factory(buildDataSourceFactory()).createMediaSource(uri);
      case C.TYPE_OTHER:
        return new ProgressiveMediaSource.Factory(buildDataSourceFactory()).createMediaSource(uri);
      default: {
        // Any other type, such as SmoothStreaming, throws here instead of building a source.
        throw new IllegalStateException("Unsupported type: " + type);
      }
    }
  }

}

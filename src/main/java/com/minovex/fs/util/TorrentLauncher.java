/*
 * Hands torrent items to external apps and resolves their links. openTorrent builds a single
 * ACTION_VIEW intent, optionally pinned to an installed AceStream-style package. It tries the
 * magnet first when magnets are preferred, then the HTTP torrent URL with and without a MIME type,
 * and marks the item seen on success. resolveTorrent is an RxJava pipeline that first replaces the
 * torrent URL with fetched text and then swaps an HTTP "magnet" for a resolved one using a
 * per-source API. Both steps mutate the passed TorrentVideo and always end by emitting it.
 * shareOrCopy chooses a link by the same magnet preference and copies or shares it.
 */
package com.minovex.fs.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.minovex.fs.film.NetworkHelper;
import com.minovex.fs.film.TorrentSearcher;
import com.minovex.fs.ui.activities.TorrentsActivity;
import com.peldavel.conf.AppConfig;
import com.peldavel.embedviewer.EmbedLauncher;

import app.ui.MessageUtilsKt;

import dkc.video.beta_vbox.R;
import dkc.video.hdbox.profiles.AppProfile;
import dkc.video.hdbox.profiles.ProfileManager;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.TorrentVideo;
import dkc.video.services.hurtom.HurtomApi;
import dkc.video.services.kinozal.KinozalApi;
import dkc.video.services.tlook.TLookApi;
import timber.log.Timber;

/**
 * Open torrent links via external torrent apps. Resolves magnet and torrent
 * links for tracker sources that need an extra fetch.
 */
public class TorrentLauncher {

    public static void openTorrent(final Context context, TorrentVideo torrent, Film film) {
        // Returns silently when there is no item or when both the torrent URL and the magnet are
        // empty.
        if (torrent == null || (TextUtils.isEmpty(torrent.getTorrentUrl()) && TextUtils.isEmpty(torrent.getMagnet())))
            return;
        boolean fileSet = false;
        boolean torrentLink = false;
        // Magnet links are preferred by default; when the setting is false, the magnet is used
        // only if there is no torrent URL.
        boolean openMagnets = AppConfig.getBoolean(context, "prefer_magnet_links", Boolean.TRUE);
        Intent torrentIntent = new Intent(Intent.ACTION_VIEW);
        // The first installed package in this order is chosen. If none is installed, the intent
        // stays unrestricted and any app may handle it.
        if (AppConfig.getBoolean(context, "org.acestream.media", Boolean.FALSE)) {
            if (CommonUtils.isPackageInstalled("org.acestream.core.atv", context))
                torrentIntent.setPackage("org.acestream.core.atv");
            else if (CommonUtils.isPackageInstalled("org.acestream.media.atv", context))
                torrentIntent.setPackage("org.acestream.media.atv");
            else if (CommonUtils.isPackageInstalled("org.acestream.core", context))
                torrentIntent.setPackage("org.acestream.core");
            else if (CommonUtils.isPackageInstalled("org.acestream.media", context))
                torrentIntent.setPackage("org.acestream.media");
        }
        String title = torrent.getTitle();
        if (!TextUtils.isEmpty(title)) {
            // The same title is sent under three extra keys, so different torrent apps can each
            // read the key they expect.
            torrentIntent.putExtra("title", title);
            torrentIntent.putExtra("displayName", title);
            torrentIntent.putExtra("forcename", title);
        }
        if (film != null) {
            String poster = ImageUrlUtils.adjustImageUrl(film.getPoster(), 1);
            if (!TextUtils.isEmpty(poster))
                torrentIntent.putExtra("poster", poster);
        }
        if (!TextUtils.isEmpty(torrent.getMagnet())) {
            // Only a value that actually starts with "magnet" counts as a link here. An HTTP value
            // in the magnet field is left for resolveTorrent to handle.
            torrentLink = torrent.getMagnet().startsWith("magnet");
            if (torrentLink && (TextUtils.isEmpty(torrent.getTorrentUrl()) || openMagnets)) {
                torrentIntent.setData(Uri.parse(torrent.getMagnet()));
                Timber.d("Open magnet: %s", torrent.getMagnet());
                if (EmbedLauncher.launchIntent(context, torrentIntent))
                    fileSet = true;
            }
        }
        // Reached when the magnet was not used or failed to launch. Only URLs starting with "http"
        // are tried.
        if (!fileSet && !TextUtils.isEmpty(torrent.getTorrentUrl()) && torrent.getTorrentUrl().startsWith("http")) {
            torrentLink = true;
            Timber.d("Open torrent: %s", torrent.getTorrentUrl());
            // The first attempt carries the application/x-bittorrent type.
            torrentIntent.setDataAndType(Uri.parse(torrent.getTorrentUrl()), "application/x-bittorrent");
            if (!EmbedLauncher.launchIntent(context, torrentIntent)) {
                // setData clears the previously set type, so the retry is a plain URL view that a
                // browser could also take.
                torrentIntent.setData(Uri.parse(torrent.getTorrentUrl()));
                if (EmbedLauncher.launchIntent(context, torrentIntent))
                    fileSet = true;
            } else {
                fileSet = true;
            }
        }
        // torrentLink decides which toast appears. For example, an HTTP value in the magnet field
        // plus an empty torrent URL leaves it false and shows the invalid-URL message. A valid
        // link that no app accepted shows the no-app message instead.
        if (!fileSet) {
            if (!torrentLink) {
                MessageUtilsKt.showToastRes(context, R.string.no_torrent_url_invalid_msg);
            } else {
                MessageUtilsKt.showToastRes(context, R.string.no_torrent_app_msg);
            }
        } else {
            // Runs only after a launch succeeded; it records playback and stamps the item with the
            // current time.
            new PlaybackTracker(context).markSeen(torrent, film, false);
            torrent.setSeen(System.currentTimeMillis());
        }
    }

    public static void copyText(Context context, String text) {
        UiUtils.copyToClipboard(context, text);
    }

    public static void openSearch(Context context, String text) {
        // Opens the in-app torrent search screen with the text passed as the "query" extra.
        Intent torrentsIntent = new Intent(context, TorrentsActivity.class);
        torrentsIntent.setAction(Intent.ACTION_SEARCH);
        torrentsIntent.putExtra("query", text);
        context.startActivity(torrentsIntent);
    }

    public static io.reactivex.Observable<TorrentVideo> resolveTorrent(final TorrentVideo torrent, final Context context) {
        // The work starts on the io scheduler. Both flatMap stages fall back to emitting the
        // unchanged torrent when their lookup is empty or fails, so subscribers always get exactly
        // one item.
        return io.reactivex.Observable.just(torrent).subscribeOn(io.reactivex.schedulers.Schedulers.io()).flatMap(new io.reactivex.functions.Function<TorrentVideo, io.reactivex.Observable<TorrentVideo>>() {
            @Override
            public io.reactivex.Observable<TorrentVideo> apply(TorrentVideo item) throws Exception {
                if (item != null && !TextUtils.isEmpty(item.getTorrentUrl())) {
                    // The fetched text replaces the torrent URL only when it is longer than 3
                    // characters; shorter or empty text leaves the original URL in place.
                    return NetworkHelper.fetchUrl(item.getTorrentUrl())
                            .map(new io.reactivex.functions.Function<String, TorrentVideo>() {
                                @Override
                                public TorrentVideo apply(String link) throws Exception {
                                    if (!TextUtils.isEmpty(link) && link.length() > 3)
                                        torrent.setTorrentUrl(link);
                                    return torrent;
                                }
                            }).onErrorResumeNext(io.reactivex.Observable.empty())
                            .defaultIfEmpty(torrent);
                } else {
                    return io.reactivex.Observable.just(item);
                }
            }
        }).flatMap(new io.reactivex.functions.Function<TorrentVideo, io.reactivex.Observable<TorrentVideo>>() {
            @Override
            public io.reactivex.Observable<TorrentVideo> apply(TorrentVideo item) throws Exception {
                // Resolution runs only when the magnet field holds an HTTP URL; real magnet links
                // pass through unchanged.
                if (item != null && !TextUtils.isEmpty(item.getMagnet()) && item.getMagnet().startsWith("http")) {
                    // Starts empty, so any source id not listed falls straight through to fetching
                    // the magnet URL directly.
                    io.reactivex.Observable magnetSrc = io.reactivex.Observable.empty();
                    switch (item.getSourceId()) {
                        case 33:
                        case 3908:
                            String hurtomLogin = TorrentSearcher.getHurtomProfileInfo(context);
                            // The login info and the stored profile are both looked up. Profile 33
                            // supplies the user name and password when present; otherwise the
                            // download URL is resolved without credentials.
                            AppProfile profile = ProfileManager.getProfile(context, 33);
                            if (profile != null) {
                                magnetSrc = magnetSrc.switchIfEmpty(new HurtomApi(context, hurtomLogin).resolveDownloadUrlWithLogin(item, profile.getUserName(), profile.getPw()));
                            } else {
                                magnetSrc = magnetSrc.switchIfEmpty(new HurtomApi(context, hurtomLogin).resolveDownloadUrl(item));
                            }
                            break;
                        case 39:
                        case 3902:
                        case 3904:
                        case 3906:
                        case 3909:
                        case 3910:
                        case 3911:
                        case 3912:
                        case 3913:
                        case 3914:
                        case 3915:
                            // Results of 3 characters or fewer are filtered out, which leaves the
                            // source empty and triggers the direct-fetch fallback below.
                            magnetSrc = new TLookApi(context).resolveMagnet(item.getMagnet())
                                    .filter(new io.reactivex.functions.Predicate<String>() {
                                        @Override
                                        public boolean test(String magnet) throws Exception {
                                            return !TextUtils.isEmpty(magnet) && magnet.length() > 3;
                                        }
                                    });
                            break;
                        case 41:
                        case 3510:
                            magnetSrc = KinozalApi.getMagnet(context, item.getId())
                                    .filter(new io.reactivex.functions.Predicate<String>() {
                                        @Override
                                        public boolean test(String magnet) throws Exception {
                                            return !TextUtils.isEmpty(magnet) && magnet.length() > 3;
                                        }
                                    });
                            break;
                        }
                    // switchIfEmpty covers only the empty case. If a source-specific resolver
                    // errors, onErrorResumeNext makes the stage empty, and the torrent is emitted
                    // unchanged without the direct fetch being tried.
                    return magnetSrc
                            .switchIfEmpty(NetworkHelper.fetchUrl(item.getMagnet()))
                            .map(new io.reactivex.functions.Function<String, TorrentVideo>() {
                                @Override
                                public TorrentVideo apply(String magnet) throws Exception {
                                    if (!TextUtils.isEmpty(magnet) && magnet.length() > 3)
                                        torrent.setMagnet(magnet);
                                    return torrent;
                                }
                            }).onErrorResumeNext(io.reactivex.Observable.empty())
                            .defaultIfEmpty(torrent);
                } else {
                    return io.reactivex.Observable.just(item);
                }
            }
        }).onErrorResumeNext(io.reactivex.Observable.empty()).defaultIfEmpty(torrent);
    }

    public static void shareOrCopy(Context context, TorrentVideo torrent, int menuId) {
        if (torrent != null) {
            boolean openMagnets = AppConfig.getBoolean(context, "prefer_magnet_links", Boolean.TRUE);
            String url = torrent.getMagnet();
            // The torrent URL replaces the magnet when magnets are not preferred or the magnet is
            // empty, but only if a torrent URL exists.
            if ((!openMagnets || TextUtils.isEmpty(url)) && !TextUtils.isEmpty(torrent.getTorrentUrl())) {
                url = torrent.getTorrentUrl();
            }
            if (!TextUtils.isEmpty(url)) {
                // menuId 103 copies the link and 104 shares it; any other id does nothing.
                if (menuId == 103) {
                    UrlUtils.copyFileUrl(context, url);
                } else if (menuId == 104) {
                    UrlUtils.shareFileUrl(context, url, torrent.getTitle());
                }
            }
        }
    }
}

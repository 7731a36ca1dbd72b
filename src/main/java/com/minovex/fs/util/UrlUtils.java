/*
 * Normalizes and classifies media URLs and launches link targets. normalizeUrl adds a scheme to
 * protocol-relative links and then sends each link to the filmix or hdrezka normalizer, chosen by
 * substring checks; filmix is tested first. The file-name helpers strip the query and fragment
 * before taking the last path segment. The launcher methods build intents or web URLs and hand
 * them to EmbedLauncher, falling back to a web URL where a dedicated intent can fail.
 */
package com.minovex.fs.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.minovex.fs.entities.Category;
import com.minovex.fs.entities.RXCategory;
import com.peldavel.embedviewer.EmbedLauncher;
import com.peldavel.embedviewer.YoutubeIntents;

import app.ui.MessageUtilsKt;

import dkc.video.beta_vbox.R;
import dkc.video.services.VideoUtils;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.hdrezka.HdrezkaApi;
import timber.log.Timber;

/**
 * URL normalization, classification, and link launchers (file, YouTube,
 * Kinopoisk, SeriesGuide).
 */
public class UrlUtils {
    public static void copyFileUrl(Context context, String url) {
        // The toast is shown only when the clipboard copy succeeded.
        if (UiUtils.copyToClipboard(context, url)) {
            Timber.d("Copy file URL: %s", url);
            MessageUtilsKt.showToastText(context, R.string.url_copied_to_buffer, null);
        }
    }

    public static String withHttpScheme(String url) {
        String result = url;
        if (url != null && url.startsWith("//")) {
            result = "http:" + url;
        }
        return result;
    }

    public static String normalizeFilmixImage(String url) {
        String result = withHttpScheme(url);

        // The checks run on the original url, not the scheme-fixed result. A link already on an
        // img or thumbs host only gets the scheme prefix, while any other link goes through
        // FilmixUtils.normalizeUrl.
        if (!TextUtils.isEmpty(url) && !url.contains("//img.filmix.") && !url.contains("thumbs.")) {
            result = FilmixUtils.normalizeUrl(url);
        }
        return result;
    }

    public static String resolveHdrezkaUrl(String url) {
        String result = withHttpScheme(url);
        if (TextUtils.isEmpty(result)) {
            return result;
        }

        String defBase = HdrezkaApi.getBaseUrl();
        String base = defBase;
        // Static-host links move to "static." plus siteAlias unless the alias already starts with
        // "static". When buildHttpUrl returns null, the URL is returned unchanged.
        if (result.contains("static.") && !HdrezkaApi.siteAlias.startsWith("static")) {
            base = "static." + HdrezkaApi.siteAlias;
        }
        okhttp3.HttpUrl url1 = VideoUtils.buildHttpUrl(result, base);

        if (url1 != null) {
            result = url1.toString();
        }

        return result;
    }

    public static String normalizeUrl(String link) {
        String res = link;
        if (!TextUtils.isEmpty(res)) {
            res = withHttpScheme(res);

            // The filmix test comes first, so a URL matching both hosts is treated as filmix.
            if (res.contains("filmix.") || isFilmixUrl(res)) {
                res = normalizeFilmixImage(res);
            } else if (res.contains("hdrezka.") || res.contains("rezka.") || isHdrezkaUrl(res)) {
                res = resolveHdrezkaUrl(res);
            }
        }
        return res;
    }

    public static Category findCategory(Context context, String url) {
        if (url != null && url.length() > 0) {
            // Category urls match only as whole path segments: category "films" matches
            // ".../films/123" but not a URL ending in "/films".
            if (isHdrezkaUrl(url)) {
                for (RXCategory cat1 : CategoryUtils.getSimpleCategories(context)) {
                    if (cat1.getUrl() != null && url.contains("/" + cat1.getUrl() + "/"))
                        return cat1;
                }
            }

            if (isFilmixUrl(url)) {
                RXCategory[] categories = CategoryUtils.getMainCategories(context);
                for (RXCategory cat : categories) {
                    if (cat.getUrl() != null && url.contains("/" + cat.getUrl() + "/"))
                        return cat;
                }
            }
        }
        return null;
    }

    public static String getFileExtension(String path) {
        // Returns the extension including its dot: "a/b.mp4?x=1" gives ".mp4". A name whose only
        // dot is first, such as ".hidden", gives "".
        String filename = getFileName(path);
        if (filename != null) {
            int lastIndex = filename.lastIndexOf('.');
            if (lastIndex > 0)
                return filename.substring(lastIndex);
        }
        return "";
    }

    public static String getFileName(String path) {
        String fileName = "";
        if (path != null) {
            // The query is cut only when '?' is not the first character, and the same holds for
            // '#' below.
            int queryIndex = path.indexOf('?');
            if (queryIndex > 0)
                path = path.substring(0, queryIndex);

            int fragmentIndex = path.indexOf('#');
            if (fragmentIndex > 0)
                path = path.substring(0, fragmentIndex);

            int fileNameLastSlashIndex = path.lastIndexOf('/');

            if (fileNameLastSlashIndex >= 0) {
                if (fileNameLastSlashIndex + 1 < path.length())
                    fileName = path.substring(fileNameLastSlashIndex + 1);
            } else {
                fileName = path;
            }
        }

        return fileName;
    }

    public static String buildKinopoiskUrl(String filmId, boolean useApp) {
        String base = useApp ? "fsbox" : "http";
        base += String.format("://www.kinopoisk.ru/film/%s/", filmId);
        return base;
    }

    public static String getFileBaseName(String filePath) {
        String filename = getFileName(filePath);
        if (filename != null) {
            // Only the last dot is removed: "archive.tar.gz" gives "archive.tar". Names without a
            // dot, or starting with their only dot, come back whole.
            int lastIndex = filename.lastIndexOf('.');
            if (lastIndex > 0)
                return filename.substring(0, lastIndex);
        }
        return filename;
    }

    public static boolean isFilmixUrl(String url) {
        // Matches a literal substring, the configured site URL, or the thumbs host when one is
        // set.
        return !TextUtils.isEmpty(url) && (url.contains("filmix") || url.contains(FilmixUtils.getSiteUrl()) || (!TextUtils.isEmpty(FilmixUtils.thumbsUrl) && url.contains(FilmixUtils.thumbsUrl)));
    }

    public static boolean isHdrezkaUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.contains("hdrezka") || url.contains("rezka") || url.contains(HdrezkaApi.getBaseUrl()));
    }

    public static void openKinopoiskFilm(String res, Context context) {
        if (!EmbedLauncher.openWebUrl(context, String.format("kp://filmDetail/%s", res), null, true, false))
            UiUtils.openUrl(context, buildKinopoiskUrl(res, false));
    }

    public static void openSeriesGuideFromUrl(Context context, String url) {
        // A URL that HttpUrl cannot parse is ignored. A missing id query parameter gives null,
        // which openSeriesGuideShow rejects.
        okhttp3.HttpUrl link = okhttp3.HttpUrl.parse(url);
        if (link != null) {
            String id = link.queryParameter("id");
            openSeriesGuideShow(context, id);
        }
    }

    public static void openSeriesGuideShow(Context context, String id) {
        // Only non-empty all-digit ids are sent. A digit string beyond the int range makes
        // parseInt throw NumberFormatException, which is not caught here.
        if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
            Intent intent = new Intent("com.battlelancer.seriesguide.api.action.VIEW_SHOW");
            intent.putExtra("show_tvdbid", Integer.parseInt(id));
            EmbedLauncher.launchIntent(context, intent);
        }
    }

    public static void openYoutube(String url, Context context) {
        if (TextUtils.isEmpty(url)) return;

        Intent ytIntent = YoutubeIntents.searchIntent(context, url);

        // The search is logged only when an intent could be built. If no app launches it, the
        // search opens as a web URL; a null intent does nothing.
        if (ytIntent != null) {
            AnalyticsLogger.logSearchWithMode(context, url, "youtube");
            if (!EmbedLauncher.launchIntent(context, ytIntent)) {
                UiUtils.openUrl(context, YoutubeIntents.buildSearchUrl(url));
            }
        }
    }

    public static void shareText(String text, Context context) {
        shareFileUrl(context, text, null);
    }

    public static void shareFileUrl(Context context, String url, String title) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // EXTRA_TITLE is added only for a non-empty title; the chooser itself gets no title.
        if (!TextUtils.isEmpty(title))
            intent.putExtra(Intent.EXTRA_TITLE, title);
        Timber.d("Share file URL: %s", url);
        EmbedLauncher.launchIntent(context, Intent.createChooser(intent, null));
    }
}

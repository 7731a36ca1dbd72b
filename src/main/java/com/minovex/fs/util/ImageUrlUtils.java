/*
 * Rewrites image URLs into a canonical form for a requested size and optionally routes them
 * through external image proxies. adjustImageUrl strips known proxy wrappers, normalises through
 * UrlUtils, then rewrites path segments for two host families: hosts containing yandex. or
 * kinopoisk. return early after a size swap, while URLs accepted by UrlUtils.isFilmixUrl also have
 * their CDN host replaced. The static highQuality flag is shared by all calls and forces large
 * paths whatever size is passed. getPosterUrl combines the large rewrite with proxy switches read
 * from PosterManager.
 */
package com.minovex.fs.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import okhttp3.HttpUrl;
import dkc.video.services.VideoUtils;
import dkc.video.services.filmix.FilmixUtils;

public class ImageUrlUtils {
    /**
     * Global switch read on every adjustImageUrl call; when true, size 2 is treated like size 1.
     */
    public static boolean highQuality = false;

    /**
     * Size 1 asks for the large variant and size 2 for the small one; any other size leaves
     * size-dependent path segments untouched.
     */
    public static String adjustImageUrl(String url, int size){
        if (TextUtils.isEmpty(url)) return url;
        // A blanked URL still passes through the remaining steps, since the empty check above ran
        // before this assignment.
        if (url.contains("dotua.org") || url.contains("i.zzm.to"))
            url = "";
        //Unwrap Google image proxy links
        HttpUrl aUrl = HttpUrl.parse(url);
        if (aUrl != null && aUrl.host().contains("googleusercontent.com")){
            String itemUrl = aUrl.queryParameter("url");
            if (!TextUtils.isEmpty(itemUrl)) url = itemUrl;
        }
        // Proxy prefixes are removed so the origin URL underneath is the one rewritten, and
        // toProxyUrl can wrap it again later.
        if (url.startsWith("https://demo.cloudimg.io/v7/"))
            url = url.replace("https://demo.cloudimg.io/v7/", "");
        if (url.startsWith("https://res.cloudinary.com/demo/image/fetch/"))
            url = url.replace("https://res.cloudinary.com/demo/image/fetch/", "");
        if (url.contains("://cdn.statically.io/img/"))
            url = url.replace("://cdn.statically.io/img/", "://");
        url = UrlUtils.normalizeUrl(url);
        //Kinopoisk and Yandex
        aUrl = HttpUrl.parse(url);
        if (aUrl != null && (aUrl.host().contains("yandex.") || aUrl.host().contains("kinopoisk."))){
            String yandexUrl = url.replace("http://st.kinopoisk.ru/images/", "https://st.kp.yandex.net/images/");
            String result = yandexUrl;
            // Each check below tests yandexUrl, not result, so if several patterns match the last
            // assignment wins. Example: ".../sm_film/1.jpg" with size 2 becomes
            // ".../film_iphone/iphone360_1.jpg"; with size 1 it becomes ".../film_big/1.jpg".
            if (yandexUrl.contains("/sm_film/")){
                if (size == 2 && !highQuality)
                    result = yandexUrl.replace("/sm_film/", "/film_iphone/iphone360_");
                else if (size == 1 || highQuality)
                    result = yandexUrl.replace("/sm_film/", "/film_big/");
            }
            if (yandexUrl.contains("/kadr/")){
                // The contains checks keep this repeatable: a small frame is not prefixed twice,
                // and only an existing sm_ prefix is removed.
                if (!highQuality && size == 2 && !yandexUrl.contains("/kadr/sm_"))
                    result = yandexUrl.replace("/kadr/", "/kadr/sm_");
                else if ((highQuality || size == 1) && yandexUrl.contains("/kadr/sm_"))
                    result = yandexUrl.replace("/kadr/sm_", "/kadr/");
            }
            if (yandexUrl.contains("/film_iphone/") || yandexUrl.contains("/film_big/")) {
                if (!highQuality && size == 2 && yandexUrl.contains("/film_big/"))
                    result = yandexUrl.replace("/film_big/", "/film_iphone/iphone360_");
                else if ((highQuality || size == 1) && yandexUrl.contains("/film_iphone/"))
                    result = yandexUrl.replace("/film_iphone/iphone360_", "/film_big/");
            }
            // Returning here skips the CDN rewriting below for these hosts.
            return result;
        }
        //Filmix CDN
        if (UrlUtils.isFilmixUrl(url)) {
            if (url.contains("/posters/")) {
                // Example: "/posters/orig/a_original.jpg" with size 2 becomes
                // "/posters/thumbs/w220/a_small.jpg"; with size 1 it is left as is. The "_140.jpg"
                // to "_212.jpg" swap runs for both sizes.
                if (size == 2 && !highQuality)
                    url = url
                            .replace("/posters/orig/", "/posters/thumbs/w220/")
                            .replace("/posters/big/", "/posters/thumbs/w220/")
                            .replace("/posters/thumbs/w140/", "/posters/thumbs/w220/")
                            .replace("/posters/thumbs/w40/", "/posters/thumbs/w220/")
                            .replace("/posters/thumbs/w300/", "/posters/thumbs/w220/")
                            .replace("_original.jpg", "_small.jpg")
                            .replace("_140.jpg", "_212.jpg");
                else if (highQuality || size == 1)
                    url = url
                            .replace("/posters/thumbs/w300/", "/posters/orig/")
                            .replace("/posters/thumbs/w220/", "/posters/orig/")
                            .replace("/posters/thumbs/w140/", "/posters/orig/")
                            .replace("/posters/thumbs/w40/", "/posters/orig/")
                            .replace("_small.jpg", "_original.jpg")
                            .replace("_middle.jpg", "_original.jpg")
                            .replace("_140.jpg", "_212.jpg");
            }
            if (url.contains("/frames/")) {
                if (size == 2 && !highQuality)
                    url = url.replace("_original.jpg", "_small.jpg");
                else if (highQuality || size == 1)
                    url = url
                            .replace("_small.jpg", "_original.jpg")
                            .replace("_middle.jpg", "_original.jpg");
            }
            String fullCdn = FilmixUtils.thumbsUrl;
            String defaultCdn = "img.filmix.me";
            // The configured thumbs host is kept unless it lacks defaultCdn while the URL already
            // points there; then the bare defaultCdn is used, which has no scheme, so the
            // "://thumbs." branch below cannot run.
            if (!fullCdn.toLowerCase().contains(defaultCdn) && url.toLowerCase().contains(defaultCdn))
                fullCdn = defaultCdn;

            if (fullCdn.toLowerCase().contains("://thumbs.")) {
                if (url.contains("/uploads/frames/")) {
                    url = url.replace("/uploads/frames/", "/frames/");
                    fullCdn = defaultCdn;
                } else if (url.contains("/uploads/posters/"))
                    url = url.replace("/uploads/posters/", "/posters/");
                // Example: "/uploads/posters/a.jpg" becomes "/posters/a.jpg" and then
                // "/s/posters/a.jpeg"; replace changes every ".jpg" in the string, not only the
                // ending.
                if (url.contains("/posters/") && !url.contains("/s/posters/") && url.endsWith(".jpg"))
                    url = url.replace("/posters/", "/s/posters/").replace(".jpg", ".jpeg");
            }

            // When VideoUtils.buildHttpUrl returns null, the path-rewritten url is returned
            // without the host change.
            HttpUrl host = VideoUtils.buildHttpUrl(url, fullCdn);
            if (host != null)
                url = host.toString();
        }
        return url;
    }

    public static String getFileName(String path){
        int index = path.lastIndexOf("/");
        // Needs a non-null path. A slash at index 0 is not used as a separator, so "/a.jpg" comes
        // back whole, and a trailing slash yields an empty name.
        return index > 0 ? path.substring(index + 1) : path;
    }

    public static String toProxyUrl(String sourceUrl){
        if (TextUtils.isEmpty(sourceUrl))
            return sourceUrl;
        // Already-proxied URLs come back unchanged, so wrapping is not applied twice.
        if (sourceUrl.contains("cloudimg.io") || sourceUrl.contains("statically.io")
                || sourceUrl.startsWith("https://res.cloudinary.com/demo/image/fetch/"))
            return sourceUrl;
        HttpUrl aUrl = HttpUrl.parse(sourceUrl);
        if (aUrl != null && (aUrl.host().contains("yandex") || aUrl.host().contains("kinopoisk")))
            return "https://res.cloudinary.com/demo/image/fetch/" + sourceUrl;

        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                ? "https://res.cloudinary.com/demo/image/fetch/" + sourceUrl
                : sourceUrl.replaceFirst(":\\/\\/", "://cdn.statically.io/img/");
    }

    public static String getPosterUrl(String posterUrl, Context context){
        // Posters always ask for the large variant.
        posterUrl = adjustImageUrl(posterUrl, 1);
        boolean imageProxy = PosterManager.Companion.getInstance(context).getImageProxyEnabled();
        // The mirror preference takes priority: such URLs are proxied even when the general image
        // proxy is off.
        if (PosterManager.Companion.getInstance(context).getPreferRussianMirror()){
            if (posterUrl.contains("yandex.") || posterUrl.contains("kinopoisk."))
                return toProxyUrl(posterUrl);
        }
        return (imageProxy && UrlUtils.isFilmixUrl(posterUrl)) ? toProxyUrl(posterUrl) : posterUrl;
    }
}

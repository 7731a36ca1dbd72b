/*
 * Builds and parses the app's deep-link URIs. LinkBuilder keeps a scheme, an authority, a single
 * path segment and a case-insensitive parameter map, and turns them into a Uri. Its Uri
 * constructor does the reverse and also lifts values out of "browse/<category>" and
 * "film/<source>/<id>" paths. parseLink picks BrowseLink or FilmLink by the first path segment;
 * both subclasses add typed getters, and FilmLink also maps source names to numeric ids. The two
 * build helpers create category or film links under the app's own authority.
 */
package com.minovex.fs.util;

import android.net.Uri;
import android.text.TextUtils;

import dkc.video.services.entities.Film;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeepLinks {

    public static Uri buildCategoryUri(int categoryId, int channelId) {
        BrowseLink link = new BrowseLink();
        link.setAuthority("dkc.video.beta_vbox");
        link.put("category", Integer.toString(categoryId));
        if (channelId >= 0)
            link.put("channel", Integer.toString(channelId));
        return link.build();
    }

    /**
     * Adds source, id and the normalized url as query parameters; the film must not be null.
     */
    public static Uri buildFilmUri(Film film, int channelId) {
        FilmLink link = new FilmLink();
        link.setAuthority("dkc.video.beta_vbox");
        link.put("source", Integer.toString(film.getSourceId()));
        link.put("id", film.getId());
        link.put("url", UrlUtils.normalizeUrl(film.getUrl()));
        if (channelId >= 0)
            link.put("channel", Integer.toString(channelId));
        return link.build();
    }

    /**
     * Returns null only for a null uri. A Uri with no segments, or whose first segment is neither
     * "browse" nor "film" (case-insensitive), comes back as a plain LinkBuilder.
     */
    public static LinkBuilder parseLink(Uri uri) {
        LinkBuilder result = null;
        if (uri != null) {
            List<String> path = uri.getPathSegments();
            if (path.size() > 0) {
                if ("browse".equalsIgnoreCase(path.get(0)))
                    result = new BrowseLink(uri);
                else if ("film".equalsIgnoreCase(path.get(0)))
                    result = new FilmLink(uri);
            }
            if (result == null)
                result = new LinkBuilder(uri);
        }
        return result;
    }

    public static class BrowseLink extends LinkBuilder {
        public BrowseLink(Uri uri) {
            super(uri);
        }

        public BrowseLink() {
            super();
            setPath("browse");
        }

        /**
         * Returns -1 when the category is missing or not all digits, so a value like "-3" also
         * gives -1. A digit string too long for int makes parseInt throw.
         */
        public int getCategory() {
            String category = get("category");
            if (TextUtils.isEmpty(category) || !TextUtils.isDigitsOnly(category))
                return -1;
            return Integer.parseInt(category);
        }

        /**
         * Same parsing rules as getCategory, applied to the channel parameter.
         */
        public int getChannel() {
            String channel = get("channel");
            if (TextUtils.isEmpty(channel) || !TextUtils.isDigitsOnly(channel))
                return -1;
            return Integer.parseInt(channel);
        }
    }

    public static class FilmLink extends LinkBuilder {
        public FilmLink(Uri uri) {
            super(uri);
            String sourceStr = get("source");
            if (!TextUtils.isEmpty(sourceStr) && !TextUtils.isDigitsOnly(sourceStr)) {
                if ("filmix".equalsIgnoreCase(sourceStr))
                    put("source", Integer.toString(6));
                else if ("hdrezka".equalsIgnoreCase(sourceStr) || "rezka".equalsIgnoreCase(sourceStr))
                    put("source", Integer.toString(40));
                else if ("kinopoisk".equalsIgnoreCase(sourceStr))
                    put("source", Integer.toString(15));
                else if ("thetvdb".equalsIgnoreCase(sourceStr))
                    put("source", Integer.toString(50));
                else if ("tmdb".equalsIgnoreCase(sourceStr))
                    put("source", Integer.toString(51));
                else if ("tmdbserial".equalsIgnoreCase(sourceStr))
                    put("source", Integer.toString(52));
            }
        }

        public FilmLink() {
            super();
            setPath("film");
        }

        public String getId() {
            return get("id");
        }

        /**
         * A missing or non-numeric source gives -1.
         */
        public int getSourceId() {
            String sourceStr = get("source");
            if (TextUtils.isEmpty(sourceStr) || !TextUtils.isDigitsOnly(sourceStr))
                return -1;
            return Integer.parseInt(sourceStr);
        }

        public String getUrl() {
            return get("url");
        }

        /**
         * Same parsing rules as BrowseLink.getChannel.
         */
        public int getChannel() {
            String channel = get("channel");
            if (TextUtils.isEmpty(channel) || !TextUtils.isDigitsOnly(channel))
                return -1;
            return Integer.parseInt(channel);
        }
    }

    /**
     * Holds the link parts, defaulting to scheme "hdvb" and authority "hd.vb". Parameter keys are
     * stored lower-cased, so put and get ignore case.
     */
    public static class LinkBuilder {
        private Map<String, String> params;
        private String scheme;
        private String authority;
        private String path;

        public LinkBuilder() {
            scheme = "hdvb";
            authority = "hd.vb";
            path = "";
            params = new HashMap<>();
        }

        /**
         * Query parameters are copied first and path-derived values afterwards, so a category,
         * source or id taken from the path overwrites a query parameter of the same name. Only the
         * first path segment is kept as the path; later segments survive only as those parameters.
         */
        public LinkBuilder(Uri uri) {
            this();
            if (uri != null) {
                scheme = uri.getScheme();
                authority = uri.getAuthority();
                for (String key : uri.getQueryParameterNames()) {
                    put(key, uri.getQueryParameter(key));
                }
                List<String> segments = uri.getPathSegments();
                if (segments != null && segments.size() > 0) {
                    path = segments.get(0);
                    if (segments.size() > 1) {
                        if ("browse".equalsIgnoreCase(path))
                            put("category", segments.get(1));
                        if ("film".equalsIgnoreCase(path)) {
                            put("source", segments.get(1));
                            if (segments.size() > 2)
                                put("id", segments.get(2));
                        }
                    }
                }
            }
        }

        /**
         * Null or empty keys are ignored, and a later put with the same key replaces the earlier
         * value.
         */
        public void put(String key, String value) {
            if (!TextUtils.isEmpty(key))
                params.put(key.toLowerCase(), value);
        }

        public String get(String key) {
            if (!TextUtils.isEmpty(key))
                return params.get(key.toLowerCase());
            return null;
        }

        /**
         * Query parameters are emitted in HashMap iteration order, so their order in the resulting
         * Uri is not fixed. An empty path adds no segment.
         */
        public Uri build() {
            Uri.Builder builder = new Uri.Builder()
                    .scheme(scheme)
                    .authority(authority);
            if (!TextUtils.isEmpty(path))
                builder = builder.appendPath(path);
            if (params != null) {
                for (String key : params.keySet()) {
                    builder = builder.appendQueryParameter(key, params.get(key));
                }
            }
            return builder.build();
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setAuthority(String authority) {
            this.authority = authority;
        }
    }
}

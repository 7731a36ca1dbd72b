package com.minovex.fs.util;

import java.util.Hashtable;

/**
 * Receives the URLs a StreamUrlTask resolved, keyed by the original URL.
 */
public abstract class FilmViewHelper {

    public abstract void onUrlsResolved(Hashtable<String, String> urls);
}

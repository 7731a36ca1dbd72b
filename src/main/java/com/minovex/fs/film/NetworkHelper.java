package com.minovex.fs.film;

import app.video.network.HttpFetcher;

import io.reactivex.Observable;

import java.util.Map;

/**
 * Thin wrappers over HttpFetcher. Only fetchUrlWithHeaders forwards request headers and the
 * redirect flag.
 */
public class NetworkHelper {

    public static Observable<String> fetchUrl(String url) {
        return HttpFetcher.fetch(url, null);
    }

    public static Observable<String> fetchUrlWithHeaders(String url, Map<String,String> headers, boolean followRedirect) {
        return HttpFetcher.fetchFiltered(url, headers, followRedirect);
    }
}

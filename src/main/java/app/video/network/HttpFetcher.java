/*
 * Finds where a URL leads by sending one request through a new SafeHttpClient: first a HEAD and,
 * if that gives nothing, a GET. followRedirect emits the final URL or a Location value and
 * otherwise completes empty. fetchFiltered turns every empty or failed outcome into the input URL,
 * so it always emits exactly one string. The request runs at subscription, blocking the
 * subscribing thread.
 */
package app.video.network;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;
import okhttp3.Request;
import okhttp3.Response;

import logging.core.ErrorLogger;

public class HttpFetcher {

    public static Observable<String> fetch(final String url, final Map<String, String> headers) {
        return fetchFiltered(url, headers, true);
    }

    public static Observable<String> fetchFiltered(final String url, final Map<String, String> headers, boolean followRedirect) {
        return followRedirect(url, headers, followRedirect)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .onErrorResumeNext(Observable.<String>empty())
                .defaultIfEmpty(url);
    }

    /**
     * breakNext selects a HEAD request and enables a single fallback to GET; the fallback passes
     * false, so there is never a second retry. For example, a server that answers HEAD with 405
     * makes this return "", which is filtered out, and the same URL is then fetched with GET.
     */
    public static Observable<String> followRedirect(final String url, final  Map<String, String> headers, boolean breakNext) {
        // An empty URL yields "" at once without any request, and fetchFiltered then falls back to
        // that same empty URL.
        if (TextUtils.isEmpty(url))
            return Observable.just("");
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Request.Builder reqBuilder = new Request.Builder();
                reqBuilder.url(url);
                String userAgent = null;
                if (headers != null) {
                    // Caller headers are added as given; header() then replaces every User-Agent
                    // value with the caller's own or the default, so exactly one is sent.
                    for (String key : headers.keySet()) {
                        reqBuilder.addHeader(key, headers.get(key));
                        if (key.equalsIgnoreCase("User-Agent"))
                            userAgent = headers.get(key);
                    }
                }
                reqBuilder.header("User-Agent", TextUtils.isEmpty(userAgent) ? UserAgent.DEFAULT.getValue() : userAgent);
                if (breakNext)
                    reqBuilder.head();
                Request req = reqBuilder.build();
                try {
                    BaseApiClient c = new SafeHttpClient();
                    c.setConnectTimeout(3);
                    Response res = c.buildClient().newCall(req).execute();
                    try {
                        // On success this returns the URL of the request that produced the
                        // response, which differs from the input when the client followed
                        // redirects itself.
                        if (res.isSuccessful()) {
                            return res.request().url().toString();
                        } else if (res.isRedirect()) {
                            // The Location value is returned exactly as the server sent it, so it
                            // may be a relative URL.
                            String location = res.header("Location");
                            if (!TextUtils.isEmpty(location)) {
                                return location;
                            }
                        }
                    } finally {
                        // Closing the body in finally releases the connection on every path,
                        // including the returns above.
                        if (res.body() != null)
                            res.body().close();
                    }
                } catch (IOException e) {
                    ErrorLogger.e(e);
                }
                return "";
            }
        }).onErrorResumeNext(Observable.<String>empty())
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .onErrorResumeNext(Observable.<String>empty())
                .switchIfEmpty(breakNext ? followRedirect(url, headers, false) : Observable.<String>empty());
    }
}

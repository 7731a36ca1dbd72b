package app.video.network;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.functions.Predicate;
import okhttp3.Request;
import okhttp3.Response;

public class HttpFetcher {

    public static io.reactivex.k_2<String> fetch(final String url, final Map<String, String> headers) {
        return fetchFiltered(url, headers, true);
    }

    public static io.reactivex.k_2<String> fetchFiltered(final String url, final Map<String, String> headers, boolean followRedirect) {
        return followRedirect(url, headers, followRedirect)
                .H(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .b0(io.reactivex.k_2.E())
                .x(url);
    }

    /**
     * An empty url yields "" without a request. When breakNext is true, one nested call with false
     * is built, so the recursion goes only one level deep.
     */
    public static io.reactivex.k_2<String> followRedirect(final String url, final  Map<String, String> headers, boolean breakNext) {
        if (TextUtils.isEmpty(url))
            return io.reactivex.k_2.T("");
        return io.reactivex.k_2.Q(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Request.Builder reqBuilder = new Request.Builder();
                reqBuilder.url(url);
                String userAgent = null;
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        reqBuilder.a(key, headers.get(key));
                        // The header name is matched case-insensitively. The default agent is used
                        // only when the caller gave none or an empty one.
                        if (key.equalsIgnoreCase("User-Agent"))
                            userAgent = headers.get(key);
                    }
                }
                reqBuilder.e("User-Agent", TextUtils.isEmpty(userAgent) ? UserAgent.Defaults.userAgent() : userAgent);
                if (breakNext)
                    reqBuilder.d();
                Request req = reqBuilder.build();
                try {
                    // A new client is built for every call.
                    BaseApiClient c = new SafeHttpClient();
                    c.setConnectTimeout(3);
                    Response res = c.buildClient().a(req).b();
                    // On success the final request URL is returned. On a redirect the Location
                    // value is returned as sent, which may be relative.
                    if (res.r()) {
                        return res.D0().j().toString();
                    } else if (res.q()) {
                        String location = res.header("Location");
                        if (!TextUtils.isEmpty(location)) {
                            return location;
                        }
                    }
                } catch (IOException e) {
                    // Only IOException becomes ""; other exceptions propagate to the subscriber.
                    n.a.a.e(e);
                }
                return "";
            }
        }).b0(io.reactivex.k_2.E())
                .H(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .b0(io.reactivex.k_2.E())
                .r0(breakNext ? followRedirect(url, headers, false) : io.reactivex.k_2.E());
    }
}

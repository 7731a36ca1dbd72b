/*
 * Adds proxy-related headers to every request, including a Chrome-Proxy value that is rebuilt on
 * each call from the current time in seconds, random numbers and a hash. createProxy supplies the
 * HTTP proxy endpoint that goes with these headers.
 */
package app.video.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Locale;
import java.util.Random;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor adding Chrome Proxy headers
 */

public class ChromeProxyInterceptor implements Interceptor {
    private static final String[] proxyHeaderValues =
            {"65", "0",
            "3325", "181"};
    private Random random = new Random();

    /**
     * Produces "ps=<ts>-<n>-<n>-<n>, sid=<hash>, b=..., p=..., c=mac, pid=<16 hex chars>". The
     * timestamp ts goes into ps and twice into the hashed input, so calls made in different
     * seconds give different sid values.
     */
    private String buildChromeProxyHeader(){
        String ts = Long.toString(System.currentTimeMillis() / 1000);
        String pid = randomHex();
        String sChash = ts + "CHROME_PROXY_KEY_PLACEHOLDER" + ts;
        String ps = String.format(Locale.ENGLISH, "%s-%d-%d-%d", ts, randomNumber(),
                randomNumber(), randomNumber());
        String s = HashUtils.hash(sChash);
        return "ps="+ps + ", sid=" + s + ", b=" + proxyHeaderValues[2]
                + ", p=" +proxyHeaderValues[3] + ", c=mac, pid=" + pid;
    }

    public static Proxy createProxy() {
        // The address is left unresolved, so the host name is looked up when a connection is made
        // rather than when the proxy object is created.
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(
                "compress.googlezip.net" , 80));
    }

    private String randomHex() {
        StringBuilder builder = new StringBuilder();
        // Integer.toHexString drops leading zeros and gives 1 to 8 characters, so chunks are
        // appended until at least 16 exist and the rest is cut off; for example, 8 + 7 + 5 = 20
        // characters are trimmed to 16.
        while (builder.length() < 16) {
            builder.append(Integer.toHexString(random.nextInt()));
        }
        builder.setLength(16);
        return builder.toString();
    }

    private int randomNumber() {
        // Yields a value from 0 to 999,999,999.
        return (int) (Math.random() * 1000000000);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        builder.header("Chrome-Proxy", buildChromeProxyHeader());
        builder.header("Upgrade-Insecure-Requests", "1");
        builder.header("Save-Data", "on");
        builder.header("chrome-proxy-ect", "4G");
        return chain.proceed(builder.build());
    }
}

/*
 * Pairs a fixed host URL with mutable reachability and proxy flags that describe one host probe.
 * Both flags default to false, and the constructors chain so each sets only what it adds.
 */
package app.hosts;

import okhttp3.HttpUrl;

public class HostResult {
    private final HttpUrl url;
    private boolean reachable = false;
    private boolean proxied = false;

    /**
     * Creates an unreachable result for this URL; the checkers also use it as the fallback when no
     * probe succeeds.
     */
    public HostResult(HttpUrl url) {
        this.url = url;
    }
    public HostResult(HttpUrl url, boolean reachable) {
        this(url);
        this.reachable = reachable;
    }
    public HostResult(HttpUrl url, boolean reachable, boolean proxied) {
        this(url, reachable);
        this.proxied = proxied;
    }

    public HttpUrl getUrl() {
        return url;
    }

    public boolean isProxied() {
        return proxied;
    }

    public boolean isReachable() {
        return reachable;
    }

    public void setProxied(boolean proxied) {
        this.proxied = proxied;
    }

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }
}

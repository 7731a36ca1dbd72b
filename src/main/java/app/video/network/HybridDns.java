/*
 * Resolves host names for OkHttp by trying sources in a fixed order until one yields at least one
 * address: a per-instance cache, Cloudflare and Google DNS-over-HTTPS, an OpenNIC DoH server, a
 * caller-supplied host map, and then the system resolver. Each source is a Maybe that completes
 * empty when it has no result or hits an error. Successful DoH and system answers are written into
 * the cache. Hosts that a DoH provider reported as unknown go into static lists shared by all
 * instances and are skipped for that provider until clearCache runs.
 */
package app.video.network;

import android.os.Build;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.schedulers.Schedulers;
import okhttp3.dnsoverhttps.DnsOverHttps;
import timber.log.Timber;

public class HybridDns implements Dns {

    /**
     * Holds lower-cased host names for which this provider threw UnknownHostException; the list is
     * synchronized because lookups from any instance touch it from io threads.
     */
    private static List<String> cloudflareFailedHosts = Collections.synchronizedList(new ArrayList<String>());
    private static List<String> openNicFailedHosts = Collections.synchronizedList(new ArrayList<String>());
    private static List<String> googleFailedHosts = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Built on first use by the matching factory method and then reused by every instance.
     */
    private static Dns cloudflareClient;
    private static Dns openNicClient;
    private static Dns googleClient;
    /**
     * Keys are compared against the lower-cased host, so only lower-case keys can match; each
     * value is handed to InetAddress.getByName.
     */
    private Map<String, String> customHosts = new HashMap<>();
    /**
     * Maps a lower-cased host to its addresses; entries never expire and are removed only by
     * clearCache.
     */
    private Map<String, List<InetAddress>> resolvedCache = Collections.synchronizedMap(new HashMap<String, List<InetAddress>>());
    /**
     * While this is false, the Cloudflare, Google and OpenNIC sources return empty lists without
     * any network call.
     */
    private boolean dohEnabled = false;

    /**
     * For an IP literal, getByName returns without a lookup; any failure is rethrown unchecked,
     * and the callers' onErrorResumeNext turns it into an empty result.
     */
    private static InetAddress lookupAddress(String address) {
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
    }

    private static Dns cloudflareClient() {
        if (cloudflareClient == null) {
            // Each DoH client has its own OkHttp client with a 2-second connect timeout. The
            // bootstrap addresses let it reach the DoH host without resolving that name first, and
            // includeIPv6(false) limits answers to IPv4.
            OkHttpClient.Builder builder = BaseApiClient.createBuilder(true);
            builder.connectTimeout(2, TimeUnit.SECONDS);
            DnsOverHttps.Builder cloudflareDns = new DnsOverHttps.Builder();
            cloudflareDns.client(builder.build());
            cloudflareDns.url(HttpUrl.get("https://" + "cloudflare-dns.com" + "/dns-query"));
            cloudflareDns.bootstrapDnsHosts(lookupAddress("1.0.0.1"), lookupAddress("1.1.1.1"));
            cloudflareDns.includeIPv6(false);
            cloudflareClient = cloudflareDns.build();
        }
        return cloudflareClient;
    }

    private static Dns googleClient() {
        if (googleClient == null) {
            OkHttpClient.Builder builder = BaseApiClient.createBuilder(true);
            builder.connectTimeout(2, TimeUnit.SECONDS);
            DnsOverHttps.Builder googleDns = new DnsOverHttps.Builder();
            googleDns.client(builder.build());
            googleDns.url(HttpUrl.get("https://" + "dns.google" + "/dns-query"));
            googleDns.bootstrapDnsHosts(lookupAddress("8.8.4.4"), lookupAddress("8.8.8.8"));
            googleDns.includeIPv6(false);
            googleClient = googleDns.build();
        }
        return googleClient;
    }

    private static Dns openNicClient() {
        if (openNicClient == null) {
            //Подключаем DoH для OpenNic
            OkHttpClient.Builder builder = BaseApiClient.createBuilder(true);
            builder.connectTimeout(2, TimeUnit.SECONDS);
            DnsOverHttps.Builder openNicDns = new DnsOverHttps.Builder();
            openNicDns.client(builder.build());
            openNicDns.url(HttpUrl.get("https://" + "opennic2.eth-services.de" + ":" + Integer.toString(853) + "/dns-query"));
            openNicDns.includeIPv6(false);
            // The OpenNIC server has no bootstrap addresses, so its name is resolved through a new
            // HybridDns whose DoH stays off. That instance falls through to its empty custom map
            // and then to system DNS, and resolveOpenNic refuses the server's own name, which
            // keeps this from recursing.
            openNicDns.systemDns(new HybridDns());

            openNicClient = openNicDns.build();
        }
        return openNicClient;
    }

    // Result logging is a no-op.
    private static void logResult(String source, String host, List<InetAddress> res){
    }

    /**
     * Looks up the lower-cased host in customHosts and resolves the destination it maps to. A null
     * map, a missing key or an empty destination gives an empty list, which the filter turns into
     * an empty Maybe. Results from this source are not cached.
     */
    private Maybe<List<InetAddress>> resolveCustomHost(final String host) {
        final HybridDns resolver = this;
        return Maybe.fromCallable(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                if (resolver.customHosts != null
                        && resolver.customHosts.containsKey(host.toLowerCase())) {
                    String destination = resolver.customHosts.get(host.toLowerCase());
                    if (!TextUtils.isEmpty(destination)) {
                        return Collections.singletonList(lookupAddress(destination));
                    }
                }
                return new ArrayList<>();
            }
        }).subscribeOn(Schedulers.io()).filter(new Predicate<List<InetAddress>>() {
            @Override
            public boolean test(List<InetAddress> res) throws Exception {
                logResult("APPDNSC", host, res);
                return res != null && res.size() > 0;
            }
        }).observeOn(Schedulers.computation())
                .onErrorResumeNext(new Function<Throwable, MaybeSource<? extends List<InetAddress>>>() {
                    @Override
                    public MaybeSource<? extends List<InetAddress>> apply(Throwable error) throws Exception {
                        Timber.e(error, host);
                        return Maybe.empty();
                    }
                });

    }

    private Maybe<List<InetAddress>> resolveCloudflare(final String host) {
        // This check runs when lookup builds its chain, so a host that failed before skips this
        // provider without sending any request.
        if(cloudflareFailedHosts.contains(host.toLowerCase()))
            return Maybe.empty();
        final HybridDns resolver = this;
        return Maybe.fromCallable(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                // Names ending in "lib" are never sent here, to Google or to the system resolver;
                // only the cache, OpenNIC or custom hosts can answer them.
                if (resolver.dohEnabled && !host.toLowerCase().endsWith("lib")) {
                    try {
                        return cloudflareClient().lookup(host);
                    } catch (UnknownHostException err) {
                        if (!cloudflareFailedHosts.contains(host.toLowerCase()))
                            cloudflareFailedHosts.add(host.toLowerCase());
                        Timber.e(err, String.format("CF DNS (%s): ", host));
                    } catch (Exception err) {
                        Timber.e(err, String.format("CF DNS (%s): ", host));
                    }
                }
                return new ArrayList<>();
            }
        }).subscribeOn(Schedulers.io()).filter(new Predicate<List<InetAddress>>() {
            @Override
            public boolean test(List<InetAddress> res) throws Exception {
                logResult("CF", host, res);
                // A non-empty answer is stored under the lower-cased host, so the next lookup is
                // served by resolveLocalCache without any query.
                if (res != null && res.size() > 0) {
                    //Кэшируем результат если удачно зарезолвили
                    if (resolver.resolvedCache == null)
                        resolver.resolvedCache = new HashMap<>();
                    resolver.resolvedCache.put(host.toLowerCase(), res);
                }
                return res != null && res.size() > 0;
            }
        }).observeOn(Schedulers.computation())
                .onErrorResumeNext(new Function<Throwable, MaybeSource<? extends List<InetAddress>>>() {
                    @Override
                    public MaybeSource<? extends List<InetAddress>> apply(Throwable error) throws Exception {
                        Timber.e(error, host);
                        return Maybe.empty();
                    }
                });

    }

    /**
     * Works like resolveCloudflare, but against Google's DoH endpoint and with its own failure
     * list.
     */
    private Maybe<List<InetAddress>> resolveGoogle(final String host) {
        if(googleFailedHosts.contains(host.toLowerCase()))
            return Maybe.empty();
        final HybridDns resolver = this;
        return Maybe.fromCallable(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                if (resolver.dohEnabled && !host.toLowerCase().endsWith("lib")) {
                    try {
                        return googleClient().lookup(host);
                    } catch (UnknownHostException err) {
                        if (!googleFailedHosts.contains(host.toLowerCase()))
                            googleFailedHosts.add(host.toLowerCase());
                        Timber.e(err, String.format("Google DNS (%s): ", host));
                    } catch (Exception err) {
                        Timber.e(err, String.format("Google DNS (%s): ", host));
                    }
                }
                return new ArrayList<>();
            }
        }).subscribeOn(Schedulers.io()).filter(new Predicate<List<InetAddress>>() {
            @Override
            public boolean test(List<InetAddress> res) throws Exception {
                logResult("GOOG", host, res);
                if (res != null && res.size() > 0) {
                    //Кэшируем результат если удачно зарезолвили
                    if (resolver.resolvedCache == null)
                        resolver.resolvedCache = new HashMap<>();
                    resolver.resolvedCache.put(host.toLowerCase(), res);
                }
                return res != null && res.size() > 0;
            }
        }).observeOn(Schedulers.computation())
                .onErrorResumeNext(new Function<Throwable, MaybeSource<? extends List<InetAddress>>>() {
                    @Override
                    public MaybeSource<? extends List<InetAddress>> apply(Throwable error) throws Exception {
                        Timber.e(error, host);
                        return Maybe.empty();
                    }
                });

    }

    private Maybe<List<InetAddress>> resolveLocalCache(final String host) {
        final HybridDns resolver = this;
        return Maybe.fromCallable(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                if (resolver.resolvedCache != null
                        && resolver.resolvedCache.containsKey(host.toLowerCase())) {
                    List<InetAddress> res = resolver.resolvedCache.get(host.toLowerCase());
                    if(res != null && res.size() > 0)
                        return res;
                }
                if (Connection.Companion.isIpAddress(host)) {
                    return Collections.singletonList(lookupAddress(host));
                }
                return new ArrayList<>();
            }
        }).subscribeOn(Schedulers.io()).filter(new Predicate<List<InetAddress>>() {
            @Override
            public boolean test(List<InetAddress> res) throws Exception {
                logResult("locCache", host, res);
                return res != null && res.size() > 0;
            }
        }).observeOn(Schedulers.computation())
                .onErrorResumeNext(new Function<Throwable, MaybeSource<? extends List<InetAddress>>>() {
                    @Override
                    public MaybeSource<? extends List<InetAddress>> apply(Throwable error) throws Exception {
                        Timber.e(error, host);
                        return Maybe.empty();
                    }
                });
    }

    private Maybe<List<InetAddress>> resolveOpenNic(final String host) {
        // Besides known failures, the OpenNIC server's own name is refused, so resolving that name
        // never depends on the server itself.
        if(openNicFailedHosts.contains(host.toLowerCase())
                || host.equalsIgnoreCase("opennic2.eth-services.de"))
            return Maybe.empty();
        final HybridDns resolver = this;
        return Maybe.fromCallable(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                // Unlike the Cloudflare, Google and system sources, this one has no "lib" suffix
                // check.
                if(resolver.dohEnabled) {
                    try {
                        return openNicClient().lookup(host);
                    } catch (UnknownHostException err) {
                        if (!openNicFailedHosts.contains(host.toLowerCase()))
                            openNicFailedHosts.add(host.toLowerCase());
                        Timber.e(err, String.format("OPENNIC DNS (%s): ", host));
                    } catch (Exception err) {
                        Timber.e(err, String.format("OPENNIC DNS (%s): ", host));
                    }
                }
                return new ArrayList<>();
            }
        }).subscribeOn(Schedulers.io()).filter(new Predicate<List<InetAddress>>() {
            @Override
            public boolean test(List<InetAddress> res) throws Exception {
                logResult("OPENNIC", host, res);
                if (res != null && res.size() > 0) {
                    //Кэшируем результат если удачно зарезолвили
                    if (resolver.resolvedCache == null)
                        resolver.resolvedCache = new HashMap<>();
                    resolver.resolvedCache.put(host.toLowerCase(), res);
                }
                return res != null && res.size() > 0;
            }
        }).observeOn(Schedulers.computation())
                .onErrorResumeNext(new Function<Throwable, MaybeSource<? extends List<InetAddress>>>() {
                    @Override
                    public MaybeSource<? extends List<InetAddress>> apply(Throwable error) throws Exception {
                        Timber.e(error, host);
                        return Maybe.empty();
                    }
                });

    }

    private Maybe<List<InetAddress>> resolveSystem(final String host) {
        final HybridDns resolver = this;
        return Maybe.fromCallable(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                if (!host.toLowerCase().endsWith("lib")) {
                    try {
                        // NullPointerException and IllegalArgumentException from the platform
                        // become UnknownHostException, and the outer catch logs any exception and
                        // falls through to an empty list, so this callable does not throw.
                        try {
                            return Arrays.asList(InetAddress.getAllByName(host));
                        } catch (NullPointerException e) {
                            UnknownHostException unknownHostException =
                                    new UnknownHostException("Broken system behaviour for dns lookup of " + host);
                            unknownHostException.initCause(e);
                            throw unknownHostException;
                        } catch (IllegalArgumentException e) {
                            throw new UnknownHostException(e.getMessage());
                        }
                    } catch (Exception error) {
                        Timber.e(error, host);
                    }
                }
                return new ArrayList<>();
            }
        }).map(new Function<List<InetAddress>, List<InetAddress>>() {
            @Override
            public List<InetAddress> apply(List<InetAddress> res) throws Exception {
                // Before API 21 keep only IPv4 addresses when there are any
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    List<InetAddress> inet4 = new ArrayList<>();
                    for (InetAddress address : res) {
                        if (Inet4Address.class.isInstance(address)) {
                            inet4.add(address);
                        }
                    }
                    if (inet4.size() > 0) {
                        return inet4;
                    }
                }
                return res;
            }
        }).subscribeOn(Schedulers.io()).filter(new Predicate<List<InetAddress>>() {
            @Override
            public boolean test(List<InetAddress> res) throws Exception {
                logResult("SYS", host, res);
                if (res != null && res.size() > 0) {
                    //Кэшируем результат если удачно зарезолвили
                    if (resolver.resolvedCache == null)
                        resolver.resolvedCache = new HashMap<>();
                    // The map step runs before this, so on releases before API 21 the cache holds
                    // the IPv4-only list.
                    resolver.resolvedCache.put(host.toLowerCase(), res);
                }
                return res != null && res.size() > 0;
            }
        }).observeOn(Schedulers.computation()).timeout(2, TimeUnit.SECONDS)
                .onErrorResumeNext(new Function<Throwable, MaybeSource<? extends List<InetAddress>>>() {
                    @Override
                    public MaybeSource<? extends List<InetAddress>> apply(Throwable error) throws Exception {
                        Timber.e(error, host);
                        return Maybe.empty();
                    }
                });

    }

    /**
     * This affects only this instance; the instance created for the OpenNIC bootstrap always has
     * DoH off.
     */
    public void setDohEnabled(boolean enabled) {
        dohEnabled = enabled;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> result = null;
        // Only a null or empty name throws; every other failure ends in the loopback result below.
        if (TextUtils.isEmpty(hostname))
            throw new UnknownHostException("hostname == null");

        // Each source is tried in turn until one returns addresses
        result =
                resolveLocalCache(hostname).switchIfEmpty(resolveCloudflare(hostname))
                        .switchIfEmpty(resolveGoogle(hostname))
                        .switchIfEmpty(resolveOpenNic(hostname))
                        .switchIfEmpty(resolveCustomHost(hostname))
                        .switchIfEmpty(resolveSystem(hostname))
                .timeout(3, TimeUnit.SECONDS)
                .onErrorResumeNext(Maybe.<List<InetAddress>>empty())
                .defaultIfEmpty(new ArrayList<InetAddress>()).blockingGet();

        // Nothing resolved: fall back to loopback
        if(result == null || result.size() == 0){
            // So for any non-empty name the caller gets a list, and connecting to it reaches the
            // local device instead of failing with UnknownHostException.
            result = new ArrayList<>();
            Timber.e(new UnknownHostException(hostname), hostname);
            result.add(lookupAddress("127.0.0.1"));
        }

        return result;
    }

    public void clearCache() {
        // Empties this instance's cache and the static failure lists, which every instance shares.
        resolvedCache.clear();
        cloudflareFailedHosts.clear();
        googleFailedHosts.clear();
        openNicFailedHosts.clear();
    }

    /**
     * Keeps the given map itself, so later changes to it are seen by lookups; null turns custom
     * hosts off.
     */
    public void setCustomHosts(Map<String, String> customHosts) {
        this.customHosts = customHosts;
    }
}

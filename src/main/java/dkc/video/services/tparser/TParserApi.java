/*
 * Searches torrent listings through the tparser.org parser service, turns them into TorrentVideo
 * entries, and resolves an item link to a magnet URI. searchFilmTorrents builds a query from a
 * film's title, adding the year when it is not a serial, and passes it to searchTorrents.
 * searchTorrents keeps the active source whose id matches, calls loadItems for it, drops items
 * without a magnet URL and maps the rest. getMagnetLink combines a headFileUrl lookup and a
 * getFileUrl lookup, both done by resolveMagnetLink. Every request in this class goes through the
 * one ApiClient built in the constructor.
 */
package dkc.video.services.tparser;

import android.content.Context;
import android.text.TextUtils;

import common.network.cache.CacheFactory;
import dkc.video.network.ApiClient;
import dkc.video.network.DefaultConverterFactory;
import dkc.video.services.TitleUtils;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.SerialAware;
import dkc.video.services.entities.TorrentVideo;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.m;

import java.util.List;

import okhttp3.HttpUrl;

import retrofit2.Response;
import retrofit2.v.f_2;
import retrofit2.v.s;
import retrofit2.v.w;

public class TParserApi {

    /**
     * TParserSource builds its per-source request hosts from LINKS_HOST, and TParserItem builds
     * magnet.php links from TPARSER_URL.
     */
    static final String LINKS_HOST = "tparser.org";
    static final String TPARSER_URL = "http://" + LINKS_HOST + "/";

    /**
     * Shared by every Retrofit instance this class creates, so a cache set in the constructor
     * applies to all searches and link lookups.
     */
    private final ApiClient client;

    /**
     * With withCache false, the constructor sets no cache on the client.
     */
    public TParserApi(Context context, boolean withCache) {
        client = new ApiClient();
        if (withCache)
            client.setCache(CacheFactory.create(context));
    }

    /**
     * sourceId is compared with the ids from TParserSource.getActiveSources; for example, 3502
     * passes only the Rutor source to loadItems.
     */
    public m<List<TorrentVideo>> searchTorrents(final String query, int sourceId) {
        return m.a(TParserSource.getActiveSources())
                .a(new Predicate<TParserSource>() {
                    @Override
                    public boolean test(TParserSource source) throws Exception {
                        return source.getId() == sourceId;
                    }
                })
                .b(new Function<TParserSource, m<List<TorrentVideo>>>() {
                    @Override
                    public m<List<TorrentVideo>> apply(final TParserSource source) throws Exception {
                        return loadItems(query, source).a(new Predicate<TParserItem>() {
                            @Override
                            public boolean test(TParserItem t) throws Exception {
                                // getMagnetUrl returns null unless m is set or both d and img are
                                // set, so items lacking those are dropped here.
                                return t != null && !TextUtils.isEmpty(t.getMagnetUrl());
                            }
                        }).c(new Function<TParserItem, TorrentVideo>() {
                            @Override
                            public TorrentVideo apply(TParserItem item) throws Exception {
                                final TorrentVideo tv = new TorrentVideo();
                                tv.setId(item.getId());
                                tv.setSize(item.getSize());
                                // The id is taken from the matched source rather than the item, so
                                // each result carries the id the caller asked for.
                                tv.setSourceId(source.getId());
                                tv.setMagnet(item.getMagnetUrl());
                                tv.setSeeders(item.getSeeders());
                                tv.setLeachers(item.getLeechers());
                                tv.setTitle(item.getName());
                                // The item's category becomes the subtitle; getSize has already
                                // joined the size and its unit text.
                                tv.setSubtitle(item.getCategory());
                                tv.setInfoUrl(item.getLink());
                                return tv;
                            }
                        }).i()
                        .e();
                    }
                });
    }

    /**
     * resolveMagnetLink checks for a null url itself, so the parsed HttpUrl is passed on without a
     * check here.
     */
    public m<String> getMagnetLink(final String link) {
        if (TextUtils.isEmpty(link)) return m.k();
        final HttpUrl url = HttpUrl.f(link);
        // Both lookups are built here, each with its own Retrofit Api: the headFileUrl variant is
        // given first and the getFileUrl variant second.
        return resolveMagnetLink(url, true).c(resolveMagnetLink(url, false));
    }

    // Takes the final request URL of a successful response, else the Location header; only magnet links pass
    private m<String> resolveMagnetLink(final HttpUrl url, final boolean head) {
        if (url == null) return m.k();
        // Only the response's headers and request URL are read, so the body type is Void and the
        // default converter is enough.
        Api api = client.createRetrofit(TPARSER_URL, new DefaultConverterFactory(), 2).a(Api.class);
        return (head
                ? api.headFileUrl(url)
                : api.getFileUrl(url))
                .c(new Function<Response<Void>, String>() {
                    @Override
                    public String apply(Response<Void> response) throws Exception {
                        // A null response or any missing nested part yields an empty string, which
                        // the predicate below rejects.
                        if (response != null && response.f() != null && response.f().o() != null) {
                            if (response.d()) {
                                return response.f().o().g().toString();
                            }
                            // For example, a response that carries the header Location:
                            // magnet:?xt=... yields that magnet string.
                            final String location = response.c().a("Location");
                            if (!TextUtils.isEmpty(location)) return location;
                        }
                        return "";
                    }
                })
                .a(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s) && s.startsWith("magnet");
                    }
                }).b(m.k());
    }

    private m<TParserItem> loadItems(final String query, final TParserSource source) {
        // TParserConverterFactory turns the service's reply into TParserItems.
        Api api = client.createRetrofit(TPARSER_URL, new TParserConverterFactory(), 2).a(Api.class);
        final HttpUrl.Builder builder = HttpUrl.f(source.getReqUrl()).i();
        builder.b("callback", "one");
        builder.b("s", "1");
        return api
                .getTorrents(builder.a(), query)
                .b(m.k())
                .b(new Function<TParserItems, m<TParserItem>>() {
                    @Override
                    public m<TParserItem> apply(TParserItems tParserItems) throws Exception {
                        // A null parse result yields no items instead of an error.
                        if (tParserItems == null) return m.k();
                        return m.a(tParserItems.getItems());
                    }
                })
                .a(new Predicate<TParserItem>() {
                    @Override
                    public boolean test(TParserItem item) throws Exception {
                        // getType returns 0 when z is missing or not numeric, so such items are
                        // dropped along with audio, PDF and other types.
                        return item != null && item.getType() == TParserItem.TYPE_VIDEO;
                    }
                });
    }

    /**
     * Every method receives its target as a full HttpUrl, so callers can pass per-source hosts and
     * item links.
     */
    public interface Api {
        @f_2
        m<Response<Void>> getFileUrl(@w HttpUrl url);

        @retrofit2.v.g
        m<Response<Void>> headFileUrl(@w HttpUrl url);

        @f_2
        m<TParserItems> getTorrents(@w HttpUrl url, @s("jsonpx") String request);

    }


    /**
     * The normalized original name is used, or the normalized local name when the first is empty.
     * The year is added only when the film is SerialAware and not a serial; for example, name
     * "Heat" with first year 1995 gives "Heat 1995".
     */
    public m<List<TorrentVideo>> searchFilmTorrents(final Film film, int sourceId) {
        String name = TitleUtils.normalize(film.getOriginalName());
        if (TextUtils.isEmpty(name)) {
            name = TitleUtils.normalize(film.getName());
        }
        if (!(film instanceof SerialAware) || ((SerialAware) film).isSerial()) {
            return searchTorrents(name, sourceId);
        }

        final String query = name + " " + Integer.toString(film.getFirstYear());
        return searchTorrents(query, sourceId);
    }

}

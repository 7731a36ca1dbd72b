/*
 * Describes the torrent trackers reachable through the parser service, each as a fixed set of key,
 * display name, site URL, numeric id and a request URL on a tparser.org subdomain.
 * getActiveSources builds new instances of all six on every call. TParserApi matches its sourceId
 * against getId and sends searches to getReqUrl. Kinozal is the only source with hasMagnet set to
 * false.
 */
package dkc.video.services.tparser;

import java.io.Serializable;

/**
 * Mutable bean; the static factories below fill every field through the setters.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class TParserSource implements Serializable {
    private String key;
    private String name;
    private String url;
    private String reqUrl;
    private int id;
    private boolean hasMagnet;

    // A new array and new objects are built on every call, so callers can change them without
    // affecting later calls. Lookups go by id, so the order here does not select a source.
    public static TParserSource[] getActiveSources() {
        return new TParserSource[]{
                getKinozal(),
                getNMClub(),
                getPiratebay(),
                getRutor(),
                getRutracker(),
                getUnderverse()
        };
    }

    public static TParserSource getKinozal() {
        final TParserSource source = new TParserSource();
        source.setKey("kinnozal");
        source.setName("Kinozal");
        source.setUrl("https://kinozal.tv/");
        source.setId(3510);
        source.setReqUrl(String.format("http://js5.%s/js5/10.tor.php", TParserApi.LINKS_HOST));
        // TParserApi does not read this flag; it checks each item's getMagnetUrl instead.
        source.setHasMagnet(false);
        return source;
    }

    public static TParserSource getNMClub() {
        final TParserSource source = new TParserSource();
        source.setKey("nnm-club");
        source.setName("nnm-club");
        // This id is what searchTorrents compares with its sourceId and copies into every
        // TorrentVideo.
        source.setId(3504);
        source.setUrl("http://nnm-club.name/");
        source.setReqUrl(String.format("http://js2.%s/js2/4.tor.php", TParserApi.LINKS_HOST));
        source.setHasMagnet(true);
        return source;
    }

    public static TParserSource getPiratebay() {
        final TParserSource source = new TParserSource();
        source.setKey("piratebay");
        source.setName("Piratebay");
        source.setUrl("https://thepiratebay.org/");
        source.setId(3508);
        source.setReqUrl(String.format("http://js4.%s/js4/8.tor.php", TParserApi.LINKS_HOST));
        source.setHasMagnet(true);
        return source;
    }

    public static TParserSource getRutor() {
        final TParserSource source = new TParserSource();
        source.setKey("rutor");
        source.setName("Rutor");
        source.setId(3502);
        source.setUrl("http://fast-tor.net/");
        source.setReqUrl(String.format("http://js1.%s/js1/2.tor.php", TParserApi.LINKS_HOST));
        source.setHasMagnet(true);
        return source;
    }

    public static TParserSource getRutracker() {
        final TParserSource source = new TParserSource();
        source.setKey("rutracker");
        source.setName("Rutracker");
        source.setId(3506);
        source.setUrl("http://rutracker.org/");
        source.setReqUrl(String.format("http://js3.%s/js3/6.tor.php", TParserApi.LINKS_HOST));
        source.setHasMagnet(true);
        return source;
    }

    public static TParserSource getUnderverse() {
        final TParserSource source = new TParserSource();
        source.setKey("underverse");
        source.setName("Underverse");
        source.setUrl("http://underverse.me/");
        source.setId(3509);
        // Shares the js5 host with Kinozal and differs only in the path.
        source.setReqUrl(String.format("http://js5.%s/js5/9.tor.php", TParserApi.LINKS_HOST));
        source.setHasMagnet(true);
        return source;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getReqUrl() {
        return reqUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHasMagnet() {
        return hasMagnet;
    }

    public void setHasMagnet(boolean hasMagnet) {
        this.hasMagnet = hasMagnet;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

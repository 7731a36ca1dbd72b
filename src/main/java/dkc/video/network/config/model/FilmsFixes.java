package dkc.video.network.config.model;

import java.io.Serializable;
import java.util.Map;

/** film_fixes.json: per-film field overrides for the filmix and hdrezka catalogues. */
public class FilmsFixes implements Serializable {
    public FilmFixes[] filmix;
    public FilmFixes[] hdrezka;

    public boolean isEmpty() {
        return (filmix == null || filmix.length == 0) && (hdrezka == null || hdrezka.length == 0);
    }

    public static class FilmFixes implements Serializable {
        public String id;
        public Map<String, String> fixes;
    }
}

package dkc.video.services.zona;

import java.io.Serializable;
import java.util.List;

public class ZonaEpisodes implements Serializable {
    public List<ZEpisode> items;

    /**
     * An episode; its streams are requested by mobi_link_id.
     */
    public static class ZEpisode implements Serializable {
        public long mobi_link_id;
        public int season;
        public int episode;
        public String title;
    }
}

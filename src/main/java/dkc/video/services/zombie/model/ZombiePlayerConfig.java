package dkc.video.services.zombie.model;

import java.io.Serializable;
import java.util.List;

/**
 * The object passed to makePlayer(...) on a movie page.
 */
public class ZombiePlayerConfig implements Serializable {
    public VidSources source;

    public static class VidSources implements Serializable {
        public String hls;
        public String dash;
        public List<CC> cc;
        public Audio audio;
    }

    public static class CC implements Serializable {
        public String name;
        public String url;
    }

    public static class Audio implements Serializable {
        public List<String> names;
    }
}

package dkc.video.services.videocdn.model;

import java.io.Serializable;

/**
 * One short-search hit. type names the details method ("movie", "tv-series" ...).
 */
public class Short implements Serializable {
    public String id;
    public String type;
    public String iframe_src;

    public String getVideoType() {
        return type;
    }
}

package dkc.video.services.videoframe;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the "tv" list (Api.tv).
 */
public class TVSearchResults implements Serializable {
    public List<Short> data;
}

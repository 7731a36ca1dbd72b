package dkc.video.services.kodik.model;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the info server's kodik search.
 */
public class SearchResponse implements Serializable {
    public List<KodikVideo> results;
}

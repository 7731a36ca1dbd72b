package dkc.video.services.lookbase.model;

import java.io.Serializable;

/**
 * Answer of a lookbase search by id; data is the one hit, or null.
 */
public class SearchResponse implements Serializable {
    public Movie data;
}

package dkc.video.services.ustore.model;

import java.io.Serializable;
import java.util.List;

/**
 * The content answer: encoded stream URLs, the item title and its subtitle URLs.
 */
public class MovieContent implements Serializable {
    public List<String> url;
    public String title;
    public List<String> subtitles;
}

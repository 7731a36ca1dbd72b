package dkc.video.services.videoframe;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the "movies" list (Api.movies).
 */
public class MovieSearchResults implements Serializable {
    public List<Short> data;
}

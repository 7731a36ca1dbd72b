package dkc.video.services.bazon.model;

import java.io.Serializable;
import java.util.List;

public class SearchResponse implements Serializable {
    public List<Movie> results;
}

package dkc.video.services.zombie.model;

import java.io.Serializable;
import java.util.List;

public class SearchResponse<T> implements Serializable {
    public List<T> results;
}

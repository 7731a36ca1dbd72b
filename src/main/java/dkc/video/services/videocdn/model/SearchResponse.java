package dkc.video.services.videocdn.model;

import java.io.Serializable;
import java.util.List;

public class SearchResponse<T> implements Serializable {
    public List<T> data;
}

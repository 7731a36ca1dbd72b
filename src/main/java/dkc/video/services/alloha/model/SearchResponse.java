package dkc.video.services.alloha.model;

import java.io.Serializable;

public class SearchResponse implements Serializable {
    public Movie data;
}

package dkc.video.services.kp.model;

import java.io.Serializable;
import java.util.List;

public class SearchFilmResult implements Serializable {
    public int pagesCount;
    public List<KPFilmInfo> searchFilms;
}

package dkc.video.services.zona;

import java.io.Serializable;
import java.util.List;

public class SearchResponse implements Serializable {
    public List<FoundZonaFilm> items;

    public static class FoundZonaFilm extends BaseZonaFilm {
    }
}

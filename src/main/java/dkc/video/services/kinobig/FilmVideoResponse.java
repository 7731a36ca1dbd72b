package dkc.video.services.kinobig;

import dkc.video.services.entities.FLFileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The files the ajax page lists for a film.
 */
public class FilmVideoResponse {
    private final List<FLFileItem> items = new ArrayList<>();

    public List<FLFileItem> getItems() {
        return items;
    }
}

package dkc.video.services.hdrezka;

import dkc.video.services.entities.ItemsResponse;

public class Films extends ItemsResponse<HdrezkaFilm> {
    /** The page links on to a next page. */
    public boolean hasNextPage;
}

package dkc.video.services.entities;

/**
 * Films found by a search.
 */
public class SearchResults extends ItemsResponse<Film> {
    public SearchResults() {
    }
}

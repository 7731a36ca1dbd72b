package dkc.video.services.hurtom;

import dkc.video.services.entities.ItemsResponse;
import dkc.video.services.entities.Torrent;

/**
 * Rows of a tracker search page.
 */
public class SearchResults extends ItemsResponse<Torrent> {
}

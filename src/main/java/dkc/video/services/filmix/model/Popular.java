package dkc.video.services.filmix.model;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.ItemsResponse;

/**
 * The films of the site front page's popular block.
 */
public class Popular extends ItemsResponse<Film> {
}

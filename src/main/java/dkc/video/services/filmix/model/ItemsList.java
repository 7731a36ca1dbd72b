package dkc.video.services.filmix.model;

import dkc.video.services.entities.ItemsResponse;
import dkc.video.services.filmix.FilmixFilm;

/**
 * The films of one site list page.
 */
public class ItemsList extends ItemsResponse<FilmixFilm> {
}

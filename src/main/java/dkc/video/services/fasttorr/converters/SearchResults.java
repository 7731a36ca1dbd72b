package dkc.video.services.fasttorr.converters;

import dkc.video.services.entities.ItemsResponse;

/**
 * Films of one autocomplete reply.
 */
public class SearchResults extends ItemsResponse<FastFilm> {
}

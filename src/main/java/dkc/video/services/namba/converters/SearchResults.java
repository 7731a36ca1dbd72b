/*
 * Names the search result list type so the converter factory can match it.
 */
package dkc.video.services.namba.converters;

import dkc.video.services.entities.ItemsResponse;

public class SearchResults extends ItemsResponse<SearchItem> {
}

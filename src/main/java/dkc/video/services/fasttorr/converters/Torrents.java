package dkc.video.services.fasttorr.converters;

import dkc.video.services.entities.ItemsResponse;

/**
 * Torrent rows of one film's torrents page.
 */
public class Torrents extends ItemsResponse<FastTorr> {
}

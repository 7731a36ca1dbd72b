package dkc.video.services.zona;

import dkc.video.services.entities.Episode;

/**
 * An episode whose id is its mobi link id.
 */
public class ZonaEpisode extends Episode {
}

package dkc.video.services.zona;

import java.io.Serializable;

/**
 * The episodes answer for one season.
 */
public class ZonaApiEpisodes implements Serializable {
    public ZonaEpisodes episodes;
}

package dkc.video.services.fasttorr.converters;

import dkc.video.services.entities.Film;

/**
 * A film found by the fast-torrent autocomplete.
 */
public class FastFilm extends Film {
    public FastFilm() {
        setSourceId(32);
    }
}

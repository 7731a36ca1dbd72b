package dkc.video.services.alloha.model;

import java.io.Serializable;

/**
 * Answer of the alloha "vid" lookups: the same data envelope as a search.
 */
public class AllohaVid implements Serializable {
    public Movie data;
}

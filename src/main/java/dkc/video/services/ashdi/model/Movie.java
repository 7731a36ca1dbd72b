package dkc.video.services.ashdi.model;

import java.io.Serializable;

/**
 * An Ashdi player page as the info server's search answers it (or as built from a film's refs).
 */
public class Movie implements Serializable {
    public String url;
    public String id;
    public String transl;
}

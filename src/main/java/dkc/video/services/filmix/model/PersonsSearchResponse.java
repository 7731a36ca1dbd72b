package dkc.video.services.filmix.model;

import java.io.Serializable;

/**
 * Answer of the site's person search: its type and, on failure, the error text.
 */
public class PersonsSearchResponse implements Serializable {
    public String type;
    public String error;
}

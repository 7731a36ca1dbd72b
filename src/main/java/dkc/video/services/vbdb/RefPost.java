package dkc.video.services.vbdb;

import java.io.Serializable;

/**
 * One reference to store: which field of a film record and its value, for the item (source, id).
 */
public class RefPost implements Serializable {
    public String field;
    public String value;
    public int source;
    public String id;
}

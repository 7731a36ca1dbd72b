package dkc.video.services.vbdb;

import java.io.Serializable;

/**
 * One reference to store: which field of a film record and its value.
 */
public class RefPost implements Serializable {
    public String field;
    public String value;
}

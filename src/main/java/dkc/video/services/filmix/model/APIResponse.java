package dkc.video.services.filmix.model;

import java.io.Serializable;

/**
 * The envelope of the site's ajax api answers.
 */
public class APIResponse<T> implements Serializable {
    public String type;
    public T message;
}

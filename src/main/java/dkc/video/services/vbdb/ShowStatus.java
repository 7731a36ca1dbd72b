package dkc.video.services.vbdb;

import java.io.Serializable;

/**
 * The last aired season and episode of a show, as the server reports it.
 */
public class ShowStatus implements Serializable {
    public int season;
    public int episode;
}

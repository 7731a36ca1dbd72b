package dkc.video.services.filmix.model.vidapi;

import java.io.Serializable;

/**
 * One episode of a show's schedule; date_unix is in seconds.
 */
public class EpisodeSchedule implements Serializable {
    public int season;
    public int episode;
    public String name;
    public String original_name;
    public long date_unix;
}

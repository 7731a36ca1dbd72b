package dkc.video.services.videocdn.model;

import java.io.Serializable;

/**
 * The file string of one episode of a show player page.
 */
public class IframeSource implements Serializable {
    public int season;
    public int episode;
    public String file;
}

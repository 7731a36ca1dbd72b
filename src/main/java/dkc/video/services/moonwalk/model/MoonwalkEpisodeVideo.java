/*
 * Maps one episode of a season to its token.
 */
package dkc.video.services.moonwalk.model;

import java.io.Serializable;

public class MoonwalkEpisodeVideo implements Serializable {
    public int season;
    public int episode;
    public String token;
}

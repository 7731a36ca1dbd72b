package dkc.video.services.filmix.model.vidapi;

import dkc.video.services.NumberParser;

import java.io.Serializable;

/**
 * The last published episode of a show as the partner API names it.
 */
public class FXLastEp implements Serializable {
    public int season;
    public String episode;
    public String translation;

    public int getEpisodeNum() {
        return NumberParser.parseInt(episode);
    }
}

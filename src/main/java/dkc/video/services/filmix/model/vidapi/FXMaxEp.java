/*
 * Stores a season number and a textual episode, and parses the episode number on first use,
 * caching it until setEpisodeNum overwrites both.
 */
package dkc.video.services.filmix.model.vidapi;

import dkc.video.services.NumberParser;

import java.io.Serializable;

public class FXMaxEp implements Serializable {
    public int season;
    public String episode;
    private int epNum = -1;

    public int getEpisodeNum() {
        // -1 marks "not parsed yet". If parsing yields a negative number, it is parsed again on
        // every call.
        if (epNum < 0)
            epNum = NumberParser.parseInt(episode);
        return epNum;
    }

    public void setEpisodeNum(int episodeNum) {
        this.epNum = episodeNum;
        this.episode = Integer.toString(episodeNum);
    }
}

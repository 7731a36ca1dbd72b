package dkc.video.services.filmix;

import dkc.video.services.NumberParser;

import java.io.Serializable;

/**
 * One entry of the episode dates: its episode label, its date (d) and its scheduled date (sd).
 */
public class FXEpisodeInfo implements Serializable {
    public String e;
    public String d;
    public String sd;

    /**
     * The first number of the episode label, e.g. "5 серия" gives 5; 0 when there is none.
     */
    public int getEpisodeNum() {
        return NumberParser.parseInt(e);
    }
}

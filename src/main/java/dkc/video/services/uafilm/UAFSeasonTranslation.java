/*
 * Season translation set to source id 24 that also carries a mutable list of episode numbers;
 * callers fill it through the list returned by getAvailaibleEpisodes.
 */
package dkc.video.services.uafilm;

import dkc.video.services.entities.SeasonTranslation;

import java.util.ArrayList;

public class UAFSeasonTranslation extends SeasonTranslation {
    private ArrayList<Integer> availaibleEpisodes = new ArrayList<>();

    public UAFSeasonTranslation() {
        setSourceId(24);
    }

    public ArrayList<Integer> getAvailaibleEpisodes() {
        return availaibleEpisodes;
    }
}

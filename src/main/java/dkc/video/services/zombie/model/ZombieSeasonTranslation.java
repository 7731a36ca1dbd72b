package dkc.video.services.zombie.model;

import dkc.video.services.entities.SeasonTranslation;

/**
 * A voice acting of a season; defAudioId is its 1-based audio track, used when the master
 * playlist names no matching track.
 */
public class ZombieSeasonTranslation extends SeasonTranslation {
    private int defAudioId;

    public int getDefAudioId() {
        return defAudioId;
    }

    public void setDefAudioId(int defAudioId) {
        this.defAudioId = defAudioId;
    }
}

package dkc.video.services.zombie.model;

import java.util.List;

/**
 * The streams of one playlist episode with its numbers, name and voice actings.
 */
public class EpisodeVid extends Vid {
    public int duration;
    public String episode;
    public int season;
    public String episodeName;
    public List<String> voiceActing;

    public int getEpisodeNum() {
        return ZombiePlaylistConfig.parseNum(episode);
    }
}

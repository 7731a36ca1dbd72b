package dkc.video.services.zombie.model;

import java.io.Serializable;
import java.util.List;

public class ZEpisode implements Serializable {
    public String episode;
    public List<String> voiceActing;

    public int getEpisodeNum() {
        return ZombiePlaylistConfig.parseNum(episode);
    }
}

package dkc.video.services.zombie.model;

import java.io.Serializable;
import java.util.List;

public class ZSeason implements Serializable {
    public int season;
    public List<ZEpisode> episodes;
}

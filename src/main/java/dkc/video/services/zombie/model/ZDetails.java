package dkc.video.services.zombie.model;

import java.io.Serializable;
import java.util.List;

public class ZDetails implements Serializable {
    public List<ZSeason> seasons;
}

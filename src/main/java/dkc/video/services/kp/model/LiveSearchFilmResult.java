package dkc.video.services.kp.model;

import java.io.Serializable;
import java.util.List;

public class LiveSearchFilmResult implements Serializable {
    public List<KPFilmInfoBase> items;
}

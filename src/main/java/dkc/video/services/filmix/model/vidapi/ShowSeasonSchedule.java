package dkc.video.services.filmix.model.vidapi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowSeasonSchedule implements Serializable {
    public int season;
    public List<EpisodeSchedule> episodes = new ArrayList<>();
}

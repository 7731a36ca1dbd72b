package dkc.video.services.filmix.model.vidapi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a partner API film list.
 */
public class FXFilmsListResp implements Serializable {
    public boolean has_next_page;
    public List<FXBaseFilm> items = new ArrayList<>();
}

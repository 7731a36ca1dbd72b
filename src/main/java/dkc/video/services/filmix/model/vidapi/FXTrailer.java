package dkc.video.services.filmix.model.vidapi;

import dkc.video.services.filmix.model.FXVid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FXTrailer implements Serializable {
    public String name;
    public List<FXVid> files = new ArrayList<>();
}

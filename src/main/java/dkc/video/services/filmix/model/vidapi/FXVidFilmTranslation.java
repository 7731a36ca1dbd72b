package dkc.video.services.filmix.model.vidapi;

import dkc.video.services.filmix.model.FXVid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One translation of a film with its files; uk marks a Ukrainian one, ad_skip where the ads end.
 */
public class FXVidFilmTranslation implements Serializable {
    public String name;
    public boolean uk;
    public int ad_skip;
    public List<FXVid> files = new ArrayList<>();
}

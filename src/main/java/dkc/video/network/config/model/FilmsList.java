package dkc.video.network.config.model;

import java.io.Serializable;
import java.util.List;

/** b_films.json: the ids of films hidden per catalogue (kp, rz = hdrezka, fx = filmix), plus an info key. */
public class FilmsList implements Serializable {
    public String cd;
    public List<String> kp;
    public List<String> rz;
    public List<String> fx;
}

package dkc.video.services.kp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SimilarFilmsResult implements Serializable {
    public ArrayList<KPFilmInfoBase> items;
}

package dkc.video.services.filmix;

import dkc.video.services.entities.VideoStream;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

/**
 * A film's player page: the film name, its streams per translation and the viewer's pro level
 * (0 none, 1 PRO, 2 PRO+).
 */
public class Player implements Serializable {
    private String name;
    private Hashtable<String, List<VideoStream>> translations = new Hashtable<>();
    private int isPro = 0;

    public void setName(String name) {
        this.name = name;
    }

    public void setTranslations(Hashtable<String, List<VideoStream>> translations) {
        this.translations = translations;
    }

    public void setIsPro(int isPro) {
        this.isPro = isPro;
    }
}

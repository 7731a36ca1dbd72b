package dkc.video.services.kp.model;

import java.io.Serializable;
import java.util.List;

public class GalleryResponse implements Serializable {
    public Gallery gallery;

    public static class Gallery implements Serializable {
        public List<KPImage> kadr;
    }
}

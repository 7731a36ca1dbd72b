package dkc.video.services.filmix.model.vidapi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A film's stills (frames) and posters.
 */
public class FXImages implements Serializable {
    public List<FXImage> frames;
    public List<FXImage> posters;

    /**
     * Frames first, then posters; never null.
     */
    public List<FXImage> getImages() {
        List<FXImage> images = new ArrayList<>();
        if (frames != null)
            images.addAll(frames);
        if (posters != null)
            images.addAll(posters);
        return images;
    }

    public static class FXImage implements Serializable {
        public String url;
    }
}

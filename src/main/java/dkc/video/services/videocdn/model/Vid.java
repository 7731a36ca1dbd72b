package dkc.video.services.videocdn.model;

import java.io.Serializable;

/**
 * The hidden inputs of a movie player page; files holds this translation's PlayerJS file string.
 */
public class Vid implements Serializable {
    public String files;
    public String videoType;
    public String translation_id;
    public String title;
    public String cuid;
}

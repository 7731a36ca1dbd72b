/*
 * Serializable wrapper holding a single mp4 string.
 */
package dkc.video.services.kinosha.model;

import java.io.Serializable;

public class VideoSources implements Serializable {
    public String mp4;
}

/*
 * Serializable holder for one video entry, with nested VideoSources and VideoPlaylist objects that
 * each carry an mp4 field.
 */
package dkc.video.services.kinosha.model;

import java.io.Serializable;

public class FilmVideo implements Serializable {

    public int type;
    public String voice;
    public String quality;
    public String logolink;
    public String m;
    public String status;
    public String comment;
    public VideoSources sources;
    public VideoPlaylist pl;

}

/*
 * Serializable base holding the title fields that movies and shows share: ids, names and year.
 */
package dkc.video.services.filmozavr.model;

import java.io.Serializable;

public abstract class FilmInfo implements Serializable {
    public int video_id;
    public String name;
    public int year;
    public int kp_id;
    public String name_en;
}

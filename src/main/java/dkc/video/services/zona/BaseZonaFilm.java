package dkc.video.services.zona;

import java.io.Serializable;

/**
 * Fields shared by a search hit and a film record. id is the Kinopoisk id, name_id the site path
 * name, mobi_link_id the key the film's streams are requested by (0 for series).
 */
public class BaseZonaFilm implements Serializable {
    public long id;
    public String name_id;
    public String name_rus;
    public String name_eng;
    public int year;
    public boolean serial;
    public long mobi_link_id;
}

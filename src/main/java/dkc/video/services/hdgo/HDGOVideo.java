/*
 * Holds one video entry from the lookup API. isShow reports a series only when type equals
 * "serial" ignoring case, so a null type counts as a film.
 */
package dkc.video.services.hdgo;

import java.io.Serializable;

public class HDGOVideo implements Serializable {
    public String id_hdgo;
    public String iframe_url;
    public String quality;
    public String title;
    public String type;
    public String translator;
    public String kinopoisk_id;
    public String world_art_id;
    public int seasons_count;
    public int episodes_count;
    public String added_at;

    public boolean isShow() {
        return "serial".equalsIgnoreCase(type);
    }
}

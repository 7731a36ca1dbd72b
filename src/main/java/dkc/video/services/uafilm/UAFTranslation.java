/*
 * Serializable bean for one translation of a film: its own id, the id of the film it belongs to, a
 * display name and a player URL. It is the item type of Translations and has plain getters and
 * setters with no checks.
 */
package dkc.video.services.uafilm;

import java.io.Serializable;

public class UAFTranslation implements Serializable {

    private String id;
    private String filmId;
    private String name;
    private String playerUrl;

    public String getFilmId() {
        return filmId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlayerUrl() {
        return playerUrl;
    }

    public void setFilmId(String filmId) {
        this.filmId = filmId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayerUrl(String playerUrl) {
        this.playerUrl = playerUrl;
    }
}

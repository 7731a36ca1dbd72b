package dkc.video.services.filmix;

import java.io.Serializable;

/**
 * Answer of the site's player_data call; nothing reads its content.
 */
public class FilmixPlayerData implements Serializable {
}

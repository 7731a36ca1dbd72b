package app.video.services.rutor;

import dkc.video.services.entities.ItemsResponse;
import dkc.video.services.entities.Torrent;

/** One rutor result page; valid when the page had the results table. */
public class Torrents extends ItemsResponse<Torrent> {
    private boolean valid;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}

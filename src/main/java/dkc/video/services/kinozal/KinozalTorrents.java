package dkc.video.services.kinozal;

import dkc.video.services.entities.ItemsResponse;

/**
 * One search results page. valid is set when the page shows its result count.
 */
public class KinozalTorrents extends ItemsResponse<KZTorrent> {
    private boolean valid;
    private int total;
    private boolean hasNext;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean getHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }
}

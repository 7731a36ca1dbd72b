package dkc.video.services.tlook;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A search answer; it is valid when it carries an item list (empty or not).
 */
public class Torrents implements Serializable {
    private List<TLItem> items;

    public List<TLItem> getItems() {
        return items != null ? items : new ArrayList<TLItem>();
    }

    public boolean isValid() {
        return items != null;
    }
}

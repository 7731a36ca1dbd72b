package dkc.video.services.entities;

import java.util.ArrayList;

/**
 * A player playlist node: a file entry that may hold a nested playlist (a season of episodes, or
 * a list of seasons).
 */
public class FLPlaylistItem extends FLFileItem {
    public ArrayList<FLPlaylistItem> playlist;

    public FLPlaylistItem() {
    }
}

package dkc.video.services.entities;

import dkc.video.services.playerjs.PlayerJSUtils;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of a player's file list: file holds the PlayerJS stream line ("[720p]url,[1080p]url"),
 * comment the caption shown for it.
 */
public class FLFileItem implements Serializable {
    public String file;
    public String comment;
    public String title;
    public String subtitle;
    public String folder;

    public FLFileItem() {
    }

    public String getComment() {
        return comment;
    }

    /**
     * The streams of file; id becomes their file id.
     */
    public List<VideoStream> getStreams(String id) {
        return PlayerJSUtils.parseStreamList(file, id);
    }
}

package dkc.video.services.videoframe;

import java.io.Serializable;

/**
 * A media URL for an embed; resolved is false when the URL is the embed page itself.
 */
public class FrameVideo implements Serializable {
    public String dataToken;
    public String url;
    public boolean resolved;
}

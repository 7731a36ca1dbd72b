package dkc.video.services.hdvbl.model;

import androidx.annotation.Keep;

/**
 * The player config of an iframe page; hls is the playlist link.
 */
@Keep
public class Vid {
    public String hls;
}

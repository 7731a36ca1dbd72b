package dkc.video.services.filmix.model;

import java.io.Serializable;

/**
 * One file of a translation or trailer: its url, quality and whether only PRO+ may play it.
 */
public class FXVid implements Serializable {
    public String url;
    public int quality;
    public boolean proPlus;
}

package dkc.video.services.filmix.model;

import java.io.Serializable;

public class ApiTorrent implements Serializable {
    public String id;
    public String size;
    public String dl_link;
    public String magnet_link;
    public String quality;
    public String title;

    public String getId() {
        return id;
    }
}

package dkc.video.services.zombie.model;

import java.io.Serializable;

/**
 * One search hit: the show id, its player iframe and its name.
 */
public class Short implements Serializable {
    public String id;
    public String iframe_url;
    public String name;
}

/*
 * Holds a video id, a poster and a list of file strings, which starts empty.
 */
package dkc.video.services.hdgo;

import java.io.Serializable;
import java.util.ArrayList;

public class HDGoVideoFile implements Serializable {
    public String id;
    public String poster;
    public ArrayList<String> files = new ArrayList<>();
}

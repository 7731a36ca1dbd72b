package dkc.video.services.bazon.model;

import java.io.Serializable;
import java.util.Map;

/**
 * One search result of the bazon lookup; the field names are the response keys. episodes maps a
 * season number to that season's episode numbers.
 */
public class Movie implements Serializable {
    public String link;
    public String translation;
    public int ads;
    public String quality;
    public String max_qual;
    public Map<String, Map<String, Object>> episodes;
}

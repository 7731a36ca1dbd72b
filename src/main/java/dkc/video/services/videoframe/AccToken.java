package dkc.video.services.videoframe;

import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * The loadvideo answer: a direct src, or a show object with links or a youtube entry.
 */
public class AccToken implements Serializable {
    public String src;
    public JsonElement show;
}

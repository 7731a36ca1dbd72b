package dkc.video.services.videocdn.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A show player page: its translation and the episode files found for it.
 */
public class IframeResponse implements Serializable {
    public String translationId;
    public final List<IframeSource> sources = new ArrayList<>();
}

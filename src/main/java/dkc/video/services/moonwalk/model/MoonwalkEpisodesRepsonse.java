/*
 * Pairs a serial's details with the list of its episode videos.
 */
package dkc.video.services.moonwalk.model;

import java.io.Serializable;
import java.util.List;

public class MoonwalkEpisodesRepsonse implements Serializable {
    public MoonwalkVideo serial;
    public List<MoonwalkEpisodeVideo> serial_videos;
}

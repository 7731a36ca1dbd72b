package dkc.video.services.kp.model;

import java.io.Serializable;

/**
 * Answer of getKPSeriesList; nothing reads its content.
 */
public class EpisodesResponse implements Serializable {
}

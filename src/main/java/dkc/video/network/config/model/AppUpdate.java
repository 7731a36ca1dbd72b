package dkc.video.network.config.model;

import java.io.Serializable;

/** {type}updates.json: the latest release of the app. */
public class AppUpdate implements Serializable {
}

package dkc.video.network.config.model;

import java.io.Serializable;

/** One entry of app-news{type}.json. */
public class AppNews implements Serializable {
}

/*
 * Serializable wrapper holding one UppodConfig.Pl value in mp4.
 */
package dkc.video.services.kinosha.model;

import dkc.video.services.UppodConfig;

import java.io.Serializable;

public class VideoPlaylist implements Serializable {
    public UppodConfig.Pl mp4;
}

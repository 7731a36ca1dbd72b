package com.minovex.fs.entities;

import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The play action held back while a pre-roll runs, replayed afterwards.
 */
public class VASTResumeState implements Serializable {
    private final ArrayList<Video> videos;
    private final List<VideoStream> streams;
    private final int action;
    private final SeasonTranslation translation;
    private int resultCode;

    public VASTResumeState(ArrayList<Video> videos, List<VideoStream> streams, int action, SeasonTranslation translation) {
        this.videos = videos;
        this.streams = streams;
        this.action = action;
        this.translation = translation;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    public List<VideoStream> getStreams() {
        return streams;
    }

    public int getAction() {
        return action;
    }

    public SeasonTranslation getTranslation() {
        return translation;
    }

    public int getResultCode() {
        return resultCode;
    }
}

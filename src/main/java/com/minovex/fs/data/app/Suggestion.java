package com.minovex.fs.data.app;

import dkc.video.services.entities.Film;

/**
 * A search suggestion: a film with a subtitle line and a duration text.
 */
public class Suggestion extends Film {
    private String subtitle;
    private String duration;

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}

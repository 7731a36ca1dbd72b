/*
 * A Film that also carries quality and voice strings through plain getters and setters, and whose
 * constructor sets the source id to 8 on every instance.
 */
package dkc.video.services.kinosha.model;

import dkc.video.services.entities.Film;

public class KinoshaFilm extends Film {

    private String quality;
    private String voice;

    public KinoshaFilm() {
        setSourceId(8);
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }
}

package dkc.video.services.filmix.model;

import dkc.video.services.filmix.FilmixUtils;

import java.io.Serializable;

public class FXPerson implements Serializable {
    private String url;
    private String image;
    private String name;
    private String careers;

    /**
     * The person id taken from the person's page url.
     */
    public String getId() {
        return FilmixUtils.extractPersonId(url);
    }

    public String getName() {
        return name;
    }

    public void setCareers(String careers) {
        this.careers = careers;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

package dkc.video.services.entities;

/**
 * An actor or director with the films they are in.
 */
public class Person extends ItemsResponse<Film> {
    private String id;
    private String name;
    private String originalName;
    private String photo;

    public Person() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}

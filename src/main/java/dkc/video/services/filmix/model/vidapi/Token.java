package dkc.video.services.filmix.model.vidapi;

import java.io.Serializable;

public class Token implements Serializable {
    public String token;
}

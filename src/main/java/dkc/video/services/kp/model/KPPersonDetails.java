package dkc.video.services.kp.model;

import android.text.TextUtils;

import java.io.Serializable;

public class KPPersonDetails implements Serializable {
    private static final String images_prefix = "http://st.kp.yandex.net/images/";

    public String nameRU;
    public String nameEN;
    public String posterURL;
    public PersonFilm[][] filmography;

    /**
     * Relative names get the images prefix. Empty gives "".
     */
    public String getPhotoUrl() {
        if (TextUtils.isEmpty(posterURL))
            return "";
        if (posterURL.startsWith("http"))
            return posterURL;
        return images_prefix + posterURL;
    }

    /**
     * A film of the person's filmography with the person's profession in it.
     */
    public static class PersonFilm extends KPFilmInfoBase {
        public String professionKey;
    }
}

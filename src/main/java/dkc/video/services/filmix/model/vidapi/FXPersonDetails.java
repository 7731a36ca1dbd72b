package dkc.video.services.filmix.model.vidapi;

import android.text.Html;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A person with the films they played in or directed.
 */
public class FXPersonDetails implements Serializable {
    public String name;
    public String original_name;
    public String poster;
    public List<FXBaseFilm> actor;
    public List<FXBaseFilm> director;

    /**
     * The name with HTML entities decoded.
     */
    public String getName() {
        return TextUtils.isEmpty(name) ? name : Html.fromHtml(name).toString().trim();
    }

    public String getImage() {
        return poster;
    }
}

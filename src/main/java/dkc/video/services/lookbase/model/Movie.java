package dkc.video.services.lookbase.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A lookbase search hit: its player link, local id and translation names.
 */
public class Movie implements Serializable {
    public String id_local;
    public String link;
    public List<String> translations;

    /**
     * The translation names joined by ", "; null when there are none.
     */
    public String getTranslations() {
        if (translations == null || translations.size() == 0) return null;
        return TextUtils.join(", ", translations);
    }
}

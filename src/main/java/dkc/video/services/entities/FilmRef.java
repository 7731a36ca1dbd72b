package dkc.video.services.entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named link from a film: a person ("actor", "director"), a genre or country, or an external
 * page. key is the id or url, name the text shown.
 */
public class FilmRef implements Serializable {
    private String key;
    private String name;
    private String type;

    public FilmRef() {
    }

    public FilmRef(String name) {
        this.name = name;
    }

    public FilmRef(String key, String name) {
        this.key = key;
        this.name = name;
    }

    /**
     * Names joined with ", ", e.g. "A, B"; refs without a name are skipped, null gives "".
     */
    public static String asString(List<FilmRef> refs) {
        List<String> names = new ArrayList<>();
        if (refs != null) {
            for (FilmRef ref : refs) {
                if (ref != null && !TextUtils.isEmpty(ref.getName()))
                    names.add(ref.getName());
            }
        }
        return TextUtils.join(", ", names);
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return name;
    }
}

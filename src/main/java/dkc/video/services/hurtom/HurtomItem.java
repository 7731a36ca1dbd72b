package dkc.video.services.hurtom;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One hit of the api.php search (JSON).
 */
public class HurtomItem implements Serializable {
    public String id;
    public String title;
    public String size;
    public String forum_name;
    public String forum_parent;
    public String seeders;
    public String leechers;

    public int getSeeders() {
        return parseCount(seeders);
    }

    public int getLeechers() {
        return parseCount(leechers);
    }

    public String getForum() {
        return forum_name;
    }

    /**
     * True for the film, series and cartoon sections.
     */
    public boolean isVideo() {
        String forum = (TextUtils.isEmpty(forum_parent) ? "" : forum_parent + " ")
                + (TextUtils.isEmpty(forum_name) ? "" : forum_name);
        forum = forum.toLowerCase();
        return forum.contains("фільм") || forum.contains("серіал") || forum.contains("мульт")
                || forum.contains("кіно");
    }

    private static int parseCount(String value) {
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value))
            return Integer.parseInt(value);
        return 0;
    }
}

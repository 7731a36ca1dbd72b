/*
 * Builds full and preview urls from an image path. Relative paths get the static image host
 * prepended, absolute ones are kept, and an empty path gives "".
 */
package dkc.video.services.kp.model;

import android.text.TextUtils;

import java.io.Serializable;

public class KPImage implements Serializable {

    private static final String images_prefix = "http://st.kp.yandex.net/images/";

    public String image;

    public String getImageUrl() {
        if (TextUtils.isEmpty(image))
            return "";
        if (image.startsWith("http"))
            return image;
        else return images_prefix + image;
    }

    /**
     * The preview swaps the "kadr/" folder for "kadr/sm_", e.g. "kadr/1.jpg" becomes the prefix
     * plus "kadr/sm_1.jpg".
     */
    public String getPreviewUrl() {
        if (TextUtils.isEmpty(image))
            return "";
        if (image.startsWith("http"))
            return image.replace("kadr/", "kadr/sm_");
        else return images_prefix + image.replace("kadr/", "kadr/sm_");
    }
}

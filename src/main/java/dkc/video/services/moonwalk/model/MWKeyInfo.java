/*
 * Holds an IV, a salt and a map of named string fields as a serializable record. appendField keeps
 * only the first value stored under each name.
 */
package dkc.video.services.moonwalk.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MWKeyInfo implements Serializable {
    private String iv;
    private String salt;
    private Map<String, String> fields = new HashMap<>();

    /**
     * Ignores empty names or values and any name that is already stored, so the first value wins;
     * stored values are trimmed.
     */
    public void appendField(String name, String value) {
        if (TextUtils.isEmpty(name)
                || TextUtils.isEmpty(value)
                || fields.containsKey(name))
            return;
        fields.put(name, value.trim());
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public String getIv() {
        return iv;
    }

    public String getSalt() {
        return salt;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }
}

/*
 * Holds a player configuration whose file field may be a JSON array of file objects, a single file
 * object or a plain value, and flattens it into FLFileItem entries. getVidFiles picks the branch
 * by the JSON shape, and getFileObjFromJS copies file, comment, title and subtitle out of one
 * object.
 */
package dkc.video.services.playerjs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dkc.video.services.entities.FLFileItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlayerJSConfig implements Serializable {
    public String id;
    public String qualities;
    public String cuid;
    public JsonElement file;

    /**
     * Returns null when the object has no "file" key or when a present field cannot be read by
     * getAsString, such as a nested object or JSON null; comment, title and subtitle are optional.
     */
    private FLFileItem getFileObjFromJS(final JsonObject jsObj) {
        try {
            if (jsObj.has("file")) {
                FLFileItem item = new FLFileItem();
                item.file = jsObj.get("file").getAsString();
                if (jsObj.has("comment")) {
                    item.comment = jsObj.get("comment").getAsString();
                }
                if (jsObj.has("title")) {
                    item.title = jsObj.get("title").getAsString();
                }
                if (jsObj.has("subtitle")) {
                    item.subtitle = jsObj.get("subtitle").getAsString();
                }
                return item;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public List<FLFileItem> getVidFiles() {
        List<FLFileItem> result = new ArrayList<>();
        // Any exception stops the walk and returns the entries collected so far, so the result is
        // never null but may be partial.
        try {
            if (file != null) {
                if (file instanceof JsonArray) {
                    final JsonArray array = (JsonArray) file;
                    for (JsonElement e : array) {
                        if (e instanceof JsonObject) {
                            // Array elements that are not objects are skipped, but an object
                            // without a usable file adds a null entry, because the helper's result
                            // is added unchecked.
                            result.add(getFileObjFromJS((JsonObject) e));
                        }
                    }
                } else if (file instanceof JsonObject) {
                    result.add(getFileObjFromJS((JsonObject) file));
                } else {
                    // A primitive such as a bare URL string becomes one item with only file set; a
                    // JSON null here throws in getAsString and leaves the list empty.
                    FLFileItem item = new FLFileItem();
                    item.file = file.getAsString();
                    result.add(item);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
}

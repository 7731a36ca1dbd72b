/*
 * Holds a player config whose "file" JSON value may be an array, an object or a primitive, and
 * turns it into a list of FLFileItem entries. getVidFiles picks a branch by JSON shape and hands
 * object entries to getFileObjFromJS, which reads "file" and an optional "comment".
 */
package dkc.video.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dkc.video.services.entities.FLFileItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlayerJSConfig implements Serializable {
    public String id, cuid;
    public JsonElement file;
    public String qualities;

    /**
     * Returns null when "file" is absent or a value cannot be read as a string, because
     * getAsString throws and the exception is swallowed.
     */
    private FLFileItem getFileObjFromJS(JsonObject obj) {
        try {
            if (obj.has("file")) {
                FLFileItem vidfile = new FLFileItem();
                vidfile.file = obj.get("file").getAsString();
                if (obj.has("comment")) {
                    vidfile.comment = obj.get("comment").getAsString();
                }
                return vidfile;
            }
        } catch (Exception e) {
            // Do nothing
        }
        return null;
    }

    public List<FLFileItem> getVidFiles() {
        List<FLFileItem> videoFiles = new ArrayList<>();
        try {
            if (file != null) {
                if (file instanceof JsonArray) {
                    for (JsonElement mi : (JsonArray) file) {
                        // Elements that are not objects are skipped, but a null from getFileObjFromJS is
                        // still added, so callers must allow null entries.
                        if (mi instanceof JsonObject) videoFiles.add(getFileObjFromJS((JsonObject) mi));
                    }
                } else if (file instanceof JsonObject) {
                    videoFiles.add(getFileObjFromJS((JsonObject) file));
                } else {
                    // Any other element, such as the JSON string "a.mp4", becomes one item with
                    // that text as file and no comment.
                    FLFileItem vidfile = new FLFileItem();
                    vidfile.file = file.getAsString();
                    videoFiles.add(vidfile);
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
        // If getAsString throws, as for JSON null, whatever was collected so far is returned
        // instead of an error.
        return videoFiles;
    }
}

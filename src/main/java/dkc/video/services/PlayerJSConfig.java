package dkc.video.services;

import com.google.gson.h;
import com.google.gson.k;
import com.google.gson.m;

import dkc.video.services.entities.FLFileItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlayerJSConfig implements Serializable {
    public String id, cuid;
    public k file;
    public String qualities;

    /**
     * Returns null when there is no "file" key or reading fails. "comment" is optional.
     */
    private FLFileItem getFileObjFromJS(m obj) {
        try {
            if (obj.d("file")) {
                FLFileItem vidfile = new FLFileItem();
                vidfile.file = obj.a("file").f();
                if (obj.d("comment")) {
                    vidfile.comment = obj.a("comment").f();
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
        // Never returns null. The list is empty when file is null, and an exception partway keeps
        // the items already added.
        try {
            if (file != null) {
                if (file instanceof h) {
                    for (k mi : (h) file) {
                        // Elements that are not m are skipped, but a null from getFileObjFromJS is
                        // still added, so callers must allow null entries.
                        if (mi instanceof m) videoFiles.add(getFileObjFromJS((m) mi));
                    }
                } else if (file instanceof m) {
                    videoFiles.add(getFileObjFromJS((m) file));
                } else {
                    FLFileItem vidfile = new FLFileItem();
                    vidfile.file = file.f();
                    videoFiles.add(vidfile);
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
        return videoFiles;
    }
}

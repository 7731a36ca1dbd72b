package com.minovex.fs.entities;

import dkc.video.players.entities.File;

import java.io.Serializable;
import java.util.List;

/**
 * The files handed to the player last, with their source, language and translation folder.
 */
public class PlayList implements Serializable {
    private int sourceId;
    private int language;
    private String folderId;
    private List<File> files;

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public List<File> getFiles() {
        return files;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }
}

package com.minovex.fs.entities;

import java.io.Serializable;

/**
 * The last played item of a film: source, season, translation folder and file.
 */
public class PlayHistoryItem implements Serializable {
    private int source;
    private int season;
    private String folderId;
    private String fileId;

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}

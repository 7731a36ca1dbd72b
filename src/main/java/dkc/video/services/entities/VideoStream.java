package dkc.video.services.entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One playable file or stream of a Video. quality is the frame height (720 for 720p), 0 when
 * unknown; qualityLabel, when set, is shown instead of it.
 */
public class VideoStream implements Serializable {
    private String url;
    private String name;
    private String size;
    private String fileId;
    private String qualityLabel;
    private int quality = 0;
    private boolean uq = false;
    private HashMap<String, String> headers = new HashMap<>();

    public VideoStream() {
    }

    public VideoStream(String url) {
        this.url = url;
    }

    public String getFileId() {
        return fileId;
    }

    /**
     * Never null; callers put request headers for the player straight into it.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getName() {
        return name;
    }

    public int getQuality() {
        return quality;
    }

    public String getQualityLabel() {
        return qualityLabel;
    }

    public String getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A stream that needs its own HTTP headers can be played only by a player that takes them.
     */
    public boolean isRequireHTTPHeadersPlayer() {
        return headers.size() > 0;
    }

    public boolean isUq() {
        return uq;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setQualityLabel(String qualityLabel) {
        this.qualityLabel = qualityLabel;
    }

    public void setUq(boolean uq) {
        this.uq = uq;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return !TextUtils.isEmpty(url) ? url : "";
    }
}

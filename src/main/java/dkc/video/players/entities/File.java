package dkc.video.players.entities;

import java.io.Serializable;
import java.util.Map;

/**
 * One playable item of a player playlist: the stream url with what the players show or send
 * along with it.
 */
public class File implements Serializable {
    private String id;
    private String url;
    private String title;
    private String fileName;
    private String openSubQuery;
    private String thumbnail;
    private String subtitle;
    private String[] substreams;
    private Map<String, String> headers;
    private boolean episode;
    private String epNum;
    private String type;

    public File() {
    }

    public File(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getOpenSubQuery() {
        return openSubQuery;
    }

    public void setOpenSubQuery(String openSubQuery) {
        this.openSubQuery = openSubQuery;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String[] getSubstreams() {
        return substreams;
    }

    public void setSubstreams(String[] substreams) {
        this.substreams = substreams;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public boolean isEpisode() {
        return episode;
    }

    public void setEpisode(boolean episode) {
        this.episode = episode;
    }

    public String getEpNum() {
        return epNum;
    }

    public void setEpNum(String epNum) {
        this.epNum = epNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

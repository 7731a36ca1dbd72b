package dkc.video.players.entities;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What a player is started with: the playlist, whose first file gives the url, name and the
 * rest of the single-file extras.
 */
public class PlayerStreams {
    private List<File> videoPlaylist = new ArrayList<>();
    private final List<String> audio = new ArrayList<>();

    public List<File> getVideoPlaylist() {
        return videoPlaylist;
    }

    public void setVideoPlaylist(List<File> videoPlaylist) {
        this.videoPlaylist = videoPlaylist == null ? new ArrayList<File>() : videoPlaylist;
    }

    public File getFirstFile() {
        return videoPlaylist.size() > 0 ? videoPlaylist.get(0) : new File();
    }

    public String getUrl() {
        return getFirstFile().getUrl();
    }

    public String getName() {
        return getFirstFile().getTitle();
    }

    public String getThumbnail() {
        return getFirstFile().getThumbnail();
    }

    public String getFileName() {
        return getFirstFile().getFileName();
    }

    public String getOpenSubQuery() {
        return getFirstFile().getOpenSubQuery();
    }

    public Map<String, String> getHeaders() {
        return getFirstFile().getHeaders();
    }

    public String getContentType() {
        String type = getFirstFile().getType();
        return TextUtils.isEmpty(type) ? "video/*" : type;
    }

    /**
     * The subtitle urls of each file, in playlist order.
     */
    public ArrayList<String[]> getSubs() {
        ArrayList<String[]> subs = new ArrayList<>();
        for (File f : videoPlaylist) {
            subs.add(f.getSubstreams() != null ? f.getSubstreams() : new String[0]);
        }
        return subs;
    }

    public List<String> getAudio() {
        return audio;
    }
}

/*
 * A serializable playable item holding a list of streams, a language code, a translation type and
 * seen and updated values. It counts as downloadable only when its flag is set and at least one
 * stream is neither an EmbedVideoStream nor a DashVideoStream. The quality summary and the highest
 * quality are both read from the stream list. equals compares sourceId, seen, the stream count and
 * the non-empty id, title and subtitle. hashCode uses only sourceId and id.
 */
package dkc.video.services.entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Video implements Serializable {
    /**
     * Language codes kept in languageId, which defaults to LANG_OTHER.
     */
    public static final int LANG_UA = 1;
    public static final int LANG_RU = 2;
    public static final int LANG_EN = 3;
    public static final int LANG_OTHER = 5;
    private int adPosition = 0;
    private int infoSourceId = 0;
    private String id;
    private boolean downloadable = true;
    private String title = "";
    private String subtitle = "";
    private List<VideoStream> streams = new ArrayList<>();
    private int languageId = LANG_OTHER;
    private int sourceId = 0;
    /**
     * Stays null until setSubStreams is called.
     */
    private String[] subStreams;
    private long seen = 0;
    private long updated = 0;
    private boolean hls = false;
    /**
     * Uses the SeasonTranslation type codes and starts as TYPE_UNK.
     */
    private int translationType = SeasonTranslation.TYPE_UNK;

    public Video() {

    }

    /**
     * A null stream is not downloadable.
     */
    public static boolean isStreamDownloadable(VideoStream s) {
        return s != null && !(s instanceof EmbedVideoStream) && !(s instanceof DashVideoStream);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        Video other = (Video) obj;
        if (this.sourceId != other.sourceId) return false;
        if (this.seen != other.seen) return false;
        // Only the number of streams is compared, not what they contain.
        if (this.getStreams().size() != other.getStreams().size()) return false;
        if (!TextUtils.isEmpty(id) && !id.equals(other.id)) return false;
        if (!TextUtils.isEmpty(title) && !title.equals(other.title)) return false;
        if (!TextUtils.isEmpty(subtitle) && !subtitle.equals(other.subtitle)) return false;
        return true;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public String getId() {
        return id;
    }

    public int getInfoSourceId() {
        return infoSourceId;
    }

    public int getLanguageId() {
        return languageId;
    }

    /**
     * Each embed stream adds "iframe", and that entry is not de-duplicated. Each stream then adds
     * its label, or failing that its quality as "Np". For example, an embed stream at 720, a
     * stream labelled "HD" and another at 720 give "iframe, 720p, HD".
     */
    public String getQualitiesLine() {
        ArrayList<String> list = new ArrayList<>();
        if (this.getStreams() != null) {
            for (VideoStream s : this.getStreams()) {
                if (s instanceof EmbedVideoStream) {
                    list.add("iframe");
                }
                String q = null;
                if (!TextUtils.isEmpty(s.getQualityLabel())) {
                    q = s.getQualityLabel();
                } else if (s.getQuality() > 0) {
                    q = String.format("%dp", s.getQuality());
                }
                if (!TextUtils.isEmpty(q) && !list.contains(q)) {
                    list.add(q);
                }
            }
        }
        return TextUtils.join(", ", list);
    }

    /**
     * Returns the highest stream quality, or 0 when there are no streams.
     */
    public int getQuality() {
        int quality = 0;
        if (this.getStreams() != null) {
            for (VideoStream s : this.getStreams()) {
                if (s.getQuality() > quality) quality = s.getQuality();
            }
        }
        return quality;
    }

    public long getSeen() {
        return seen;
    }

    public int getSourceId() {
        return sourceId;
    }

    public List<VideoStream> getStreams() {
        return streams;
    }

    public String[] getSubStreams() {
        return subStreams;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public int getTranslationType() {
        return translationType;
    }

    public long getUpdated() {
        return updated;
    }

    @Override
    public int hashCode() {
        // Built from text such as "4_abc", or "4_null" when id is null.
        return String.format("%d_%s", sourceId, id).hashCode();
    }

    /**
     * Returns false when there are no streams, even if downloadable is true.
     */
    public boolean isDownloadable() {
        if (this.downloadable) {
            for (VideoStream s : streams) {
                if (isStreamDownloadable(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isHls() {
        return hls;
    }

    public boolean isSeen() {
        return this.seen > 0;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public void setHls(boolean hls) {
        this.hls = hls;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInfoSourceId(int infoSourceId) {
        this.infoSourceId = infoSourceId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public void setSeen(long seen) {
        this.seen = seen;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Copies into the existing list rather than replacing it, so lists already obtained from
     * getStreams show the new contents. Null or empty input leaves the list empty.
     */
    public void setStreams(List<VideoStream> streams) {
        this.streams.clear();
        if (streams != null && streams.size() > 0) {
            this.streams.addAll(streams);
        }
    }

    public void setSubStreams(String[] subStreams) {
        this.subStreams = subStreams;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTranslationType(int translationType) {
        this.translationType = translationType;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

}

package dkc.video.services.entities;

/**
 * The source file itself, not a transcoded copy; fileSize in bytes, 0 when unknown.
 */
public class OriginalVideoStream extends VideoStream {
    private long fileSize = 0;

    public OriginalVideoStream(String url) {
        super(url);
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}

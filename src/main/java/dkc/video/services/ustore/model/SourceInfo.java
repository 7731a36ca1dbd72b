/*
 * Carries the normalized source value that SourceInfoConverter extracts, read back through
 * getSource.
 */
package dkc.video.services.ustore.model;

public class SourceInfo {
    private String source;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setHost(String host) {
    }

    public void setPath(String path) {
    }
}

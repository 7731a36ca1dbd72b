package dkc.video.services.kinozal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The info hash of a release and its file list.
 */
public class KinozalDetails implements Serializable {
    private String hash;
    private final List<KinozalFile> files = new ArrayList<>();

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public List<KinozalFile> getFiles() {
        return files;
    }

    public static class KinozalFile implements Serializable {
        private String name;
        private long size;

        public void setName(String name) {
            this.name = name;
        }

        public void setSize(long size) {
            this.size = size;
        }
    }
}

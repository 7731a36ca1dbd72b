package dkc.video.services.kinobig;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders (translations or seasons) the ajax page lists for a series.
 */
public class FolderResponse {
    private final List<VidFolder> folders = new ArrayList<>();

    public List<VidFolder> getFolders() {
        return folders;
    }
}

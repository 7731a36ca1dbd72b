package dkc.video.services;

/**
 * Display formats of the services' values.
 */
public class FormatUtils {
    /**
     * Bytes as "1.5 kB", "700 MB" (base 1024).
     */
    public static String formatFileSize(long size) {
        return VideoUtils.formatFileSize(size);
    }
}

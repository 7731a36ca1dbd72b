package io.rx_cache2.o.y;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import javax.inject.Inject;

public final class c {
    private final b a;

    @Inject
    public c(b cipherEngine) {
        this.a = cipherEngine;
    }

    /**
     * A missing file is returned unchanged. Otherwise the result goes to a "-tmp" sibling, which
     * is returned, and the original file stays in place.
     */
    public File a(String fileKey, File file) {
        if (!file.exists()) return file;

        // Uses the same "-tmp" name as b(), so the two must not run on the same file at once.
        String tmpFile = file.getAbsolutePath() + "-tmp";
        File fis = file;
        File fos = new File(tmpFile);

        a.a(fileKey, fis, fos);

        return fos;
    }

    // Moves the file aside to a temporary copy, then writes the processed content back to the original path
    public File b(String fileKey, File file) {
        if (!file.exists()) return file;

        String tmpFile = file.getAbsolutePath() + "-tmp";
        File sourceFile = file;
        File tmpSourceFile = new File(tmpFile);

        // The original is copied to "-tmp" and deleted, so the result can be written fresh at the
        // original path.
        c(sourceFile, tmpSourceFile);
        if (sourceFile.exists()) {
            tmpSourceFile.delete();
            return file;
        }

        String writeFile = file.getAbsolutePath();
        File fis = tmpSourceFile;
        File fos = new File(writeFile);

        try {
            a.b(fileKey, fis, fos);
        } catch (RuntimeException e) {
            // A failed step puts the intact copy back at the original path.
            c(tmpSourceFile, fos);
            throw e;
        }
        // The temporary copy is removed only after processing has finished.
        tmpSourceFile.delete();

        return fos;
    }

    // Copies the source into the destination and deletes the source once copied
    private File c(File sourceFile, File destFile) {
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            source.transferTo(0, source.size(), destination);

            // The source is deleted only if the copy did not throw.
            sourceFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (source != null)
                    source.close();
                if (destination != null)
                    destination.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return destFile;
    }
}

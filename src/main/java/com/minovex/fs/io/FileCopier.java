/*
 * Copies a file input stream's whole content to a file output stream through their NIO channels,
 * returning the byte count that transferTo reports and closing both channels afterwards.
 */
package com.minovex.fs.io;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileCopier {

    public static long copyFile(FileInputStream inputStream, FileOutputStream outputStream) throws IOException {
        FileChannel inChannel = null, outChannel = null;
            try {
                inChannel = inputStream.getChannel();
                outChannel = outputStream.getChannel();
                return inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                // The nested finally still closes the output channel when closing the input
                // channel throws.
                try {
                    if (inChannel != null)
                        inChannel.close();
                } finally {
                    if (outChannel != null)
                        outChannel.close();
                }
            }
    }
}

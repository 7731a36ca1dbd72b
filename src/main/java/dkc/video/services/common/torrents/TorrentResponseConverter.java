/*
 * Turns a response body into a Torrent2 by streaming its bytes into TorrentDecoder and copying the
 * name, info hash and file list. Any exception during decoding is swallowed, so the caller may get
 * a Torrent2 with only the fields that were set before the failure. The byte stream is closed in
 * the inner finally and the body in the outer one.
 */
package dkc.video.services.common.torrents;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class TorrentResponseConverter implements Converter<ResponseBody, Torrent2> {

    @Override
    public Torrent2 convert(ResponseBody value) throws IOException {
        final Torrent2 torrent = new Torrent2();
        try {

            InputStream is = null;
            try {
                is = value.byteStream();
                final TorrentDecoder benDecode = new TorrentDecoder(is, "");
                torrent.setName(benDecode.getName());
                torrent.setInfoHash(benDecode.getInfoHash());
                torrent.setFiles(benDecode.getFiles());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (Exception e) {
            // an unreadable torrent yields an empty result
        } finally {
            value.close();
        }

        return torrent;
    }
}

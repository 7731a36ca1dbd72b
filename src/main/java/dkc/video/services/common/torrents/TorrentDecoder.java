package dkc.video.services.common.torrents;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a .torrent (bencoded) file: the name and file paths of its "info" dictionary, and the
 * info hash, the SHA-1 of that dictionary's bytes as they stand in the file.
 */
public class TorrentDecoder {
    private final byte[] data;
    private final Charset charset;
    private int pos = 0;
    private int infoStart = -1;
    private int infoEnd = -1;
    private final Map<String, Object> root;

    /**
     * encoding names the charset of the text fields; empty means UTF-8.
     */
    public TorrentDecoder(InputStream stream, String encoding) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = stream.read(buf)) > 0) out.write(buf, 0, n);
        data = out.toByteArray();
        charset = Charset.forName(TextUtils.isEmpty(encoding) ? "UTF-8" : encoding);
        Object value = readValue(0);
        if (!(value instanceof Map)) throw new IOException("Not a torrent file");
        //noinspection unchecked
        root = (Map<String, Object>) value;
    }

    private Object readValue(int depth) throws IOException {
        if (pos >= data.length) throw new IOException("Unexpected end of torrent data");
        byte b = data[pos];
        if (b == 'd') {
            pos++;
            Map<String, Object> map = new LinkedHashMap<>();
            while (pos >= data.length || data[pos] != 'e') {
                String key = new String(readBytes(), charset);
                int start = pos;
                Object value = readValue(depth + 1);
                if (depth == 0 && "info".equals(key)) {
                    infoStart = start;
                    infoEnd = pos;
                }
                map.put(key, value);
            }
            pos++;
            return map;
        } else if (b == 'l') {
            pos++;
            List<Object> list = new ArrayList<>();
            while (pos >= data.length || data[pos] != 'e') list.add(readValue(depth + 1));
            pos++;
            return list;
        } else if (b == 'i') {
            int end = indexOf('e', pos);
            long value = Long.parseLong(new String(data, pos + 1, end - pos - 1, "US-ASCII"));
            pos = end + 1;
            return value;
        } else if (b >= '0' && b <= '9') {
            return readBytes();
        }
        throw new IOException("Bad torrent data at " + pos);
    }

    private byte[] readBytes() throws IOException {
        int colon = indexOf(':', pos);
        int length = Integer.parseInt(new String(data, pos, colon - pos, "US-ASCII"));
        if (colon + 1 + length > data.length) throw new IOException("Unexpected end of torrent data");
        byte[] result = new byte[length];
        System.arraycopy(data, colon + 1, result, 0, length);
        pos = colon + 1 + length;
        return result;
    }

    private int indexOf(char c, int from) throws IOException {
        for (int i = from; i < data.length; i++) {
            if (data[i] == c) return i;
        }
        throw new IOException("Unexpected end of torrent data");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getInfo() {
        Object info = root.get("info");
        return info instanceof Map ? (Map<String, Object>) info : null;
    }

    private String text(Object value) {
        return value instanceof byte[] ? new String((byte[]) value, charset) : null;
    }

    public String getName() {
        Map<String, Object> info = getInfo();
        return info != null ? text(info.get("name")) : null;
    }

    /**
     * 40 lower-case hex digits, or null without an info dictionary.
     */
    public String getInfoHash() {
        if (infoStart < 0) return null;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(data, infoStart, infoEnd - infoStart);
            StringBuilder sb = new StringBuilder();
            for (byte b : sha1.digest()) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Paths of the files ("folder/file.mkv"); a single-file torrent gives its name.
     */
    @SuppressWarnings("unchecked")
    public List<String> getFiles() {
        List<String> result = new ArrayList<>();
        Map<String, Object> info = getInfo();
        if (info == null) return result;
        Object files = info.get("files");
        if (files instanceof List) {
            for (Object f : (List<Object>) files) {
                if (!(f instanceof Map)) continue;
                Object path = ((Map<String, Object>) f).get("path");
                if (path instanceof List) {
                    List<String> parts = new ArrayList<>();
                    for (Object p : (List<Object>) path) parts.add(text(p));
                    result.add(TextUtils.join("/", parts));
                }
            }
        } else if (getName() != null) {
            result.add(getName());
        }
        return result;
    }
}

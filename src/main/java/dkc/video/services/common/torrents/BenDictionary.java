/*
 * Holds decoded dictionary entries as an ordered list of key-value pairs and re-encodes them as
 * bencoded text. Keys are compared with equals in a linear scan, and put appends without checking,
 * so all duplicate keys are kept and get returns the first. toString writes entries in insertion
 * order, which lets the decoder measure a parsed dictionary by its encoded length.
 */
package dkc.video.services.common.torrents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BenDictionary {
    private final ArrayList entries;

    BenDictionary() {
        this.entries = new ArrayList();
    }

    /**
     * Returns the first matching value, or null when the key is absent.
     */
    public Object get(Object obj) {
        for (int i = 0; i < this.entries.size(); i++) {
            Entry entry = (Entry) this.entries.get(i);
            if (entry.getKey().equals(obj)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public void put(Object obj, Object obj2) {
        this.entries.add(new Entry(obj, obj2));
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        synchronized (stringBuffer) {
            stringBuffer.append('d');
            for (int i = 0; i < this.entries.size(); i++) {
                Entry entry = (Entry) this.entries.get(i);
                Object value = entry.getValue();
                // Keys are cast to String, so a non-String key throws ClassCastException here; a
                // value that is not a String, Long, List or BenDictionary adds nothing after its
                // key.
                String str = (String) entry.getKey();
                stringBuffer.append(str.length());
                stringBuffer.append(':');
                stringBuffer.append(str);
                if (value instanceof String) {
                    str = (String) value;
                    stringBuffer.append(str.length());
                    stringBuffer.append(':');
                    stringBuffer.append(str);
                } else if (value instanceof Long) {
                    stringBuffer.append("i" + value + "e");
                } else if ((value instanceof List) || (value instanceof BenDictionary)) {
                    stringBuffer.append(value.toString());
                }
            }
            stringBuffer.append('e');
        }
        return stringBuffer.toString();
    }

    /**
     * setValue replaces the value and returns the previous one.
     */
    private class Entry implements Map.Entry {
        private Object key;
        private Object value;

        @Override
        public Object getKey() {
            return this.key;
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        @Override
        public Object setValue(Object obj) {
            Object obj2 = this.value;
            this.value = obj;
            return obj2;
        }

        private Entry(Object obj, Object obj2) {
            this.key = obj;
            this.value = obj2;
        }
    }
}

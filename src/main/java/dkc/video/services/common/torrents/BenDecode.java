/*
 * Decodes bencoded data whose top level is a dictionary into BenDictionary, List, String and Long
 * values. Input is read as ISO-8859-1 so each byte becomes one char, which keeps string lengths
 * equal to byte counts. Parsing works on ever-shorter substrings taken from the front of the
 * remaining text. After a nested list or dictionary is parsed, its length is found by re-encoding
 * it with toString, so that encoding must reproduce the input text exactly.
 */
package dkc.video.services.common.torrents;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class BenDecode {
    /**
     * Reads the whole stream before parsing; readAll closes the reader and, with it, the stream.
     */
    public static BenDictionary decode(InputStream inputStream) throws IOException {
        return decode(readAll(new BufferedReader(new InputStreamReader(inputStream, "ISO-8859-1"))));
    }

    /**
     * Requires the text to start with 'd', and an empty string throws
     * StringIndexOutOfBoundsException from charAt; any text after the top dictionary's closing 'e'
     * is ignored.
     */
    public static BenDictionary decode(String str) {
        if (str.charAt(0) != 'd') {
            throw new IllegalArgumentException("The string must begin with a dictionary");
        }
        return parseDictionary(str.substring(1));
    }

    /**
     * Given text that starts with 'i', returns the digits up to the first 'e' (char code 101), so
     * "i42e..." gives "42"; callers then skip the digit count plus 2 for the 'i' and the 'e'.
     */
    private static String readNumber(String str) {
        return str.substring(1, str.indexOf(101));
    }

    private static List parseList(String str) {
        // This list subclass re-encodes itself in toString so callers of parseList can measure how
        // much input it consumed; elements of other types write nothing.
        List arrayList = new ArrayList() {
            private static final long serialVersionUID = 1093559083643494037L;

            @Override
            public String toString() {
                StringBuffer stringBuffer = new StringBuffer();
                synchronized (stringBuffer) {
                    stringBuffer.append('l');
                    for (int i = 0; i < size(); i++) {
                        Object obj = get(i);
                        if (obj instanceof String) {
                            String str = (String) obj;
                            stringBuffer.append(str.length());
                            stringBuffer.append(':');
                            stringBuffer.append(str);
                        } else if (obj instanceof Long) {
                            stringBuffer.append("i" + obj + "e");
                        } else if ((obj instanceof List) || (obj instanceof BenDictionary)) {
                            stringBuffer.append(obj.toString());
                        }
                    }
                    stringBuffer.append('e');
                }
                return stringBuffer.toString();
            }
        };
        // The text starts just after the list's 'l', and the loop stops at its 'e', which is left
        // in place for the caller's length skip.
        for (char charAt = str.charAt(0); charAt != 'e'; charAt = str.charAt(0)) {
            String readNumber;
            if (Character.isDigit(charAt)) {
                // A leading '0' is read as the empty string "0:", which is two chars to skip.
                if (charAt == '0') {
                    arrayList.add("");
                    str = str.substring(2);
                } else {
                    readNumber = readString(str);
                    // Skips the length prefix, the colon (char code 58) and the string itself, so
                    // "4:spam" advances six chars.
                    str = str.substring(str.indexOf(58) + 1 + readNumber.length());
                    arrayList.add(readNumber);
                }
            } else if (charAt == 'd') {
                BenDictionary parseDictionary = parseDictionary(str.substring(1));
                arrayList.add(parseDictionary);
                // The text here still begins with 'd', and the re-encoded dictionary includes both
                // its 'd' and its 'e', so this skips the whole nested value.
                str = str.substring(parseDictionary.toString().length());
            } else if (charAt == 'l') {
                List parseList = parseList(str.substring(1));
                arrayList.add(parseList);
                str = str.substring(parseList.toString().length());
            } else if (charAt == 'i') {
                readNumber = readNumber(str);
                Long l = new Long(readNumber);
                str = str.substring(readNumber.length() + 2);
                arrayList.add(l);
            } else {
                throw new IllegalArgumentException("Unexpected character in list: " + charAt);
            }
        }
        return arrayList;
    }

    /**
     * Splits at the first ':' and reads that many chars after it, so "4:spamx" gives "spam"; a
     * non-numeric prefix throws NumberFormatException.
     */
    private static String readString(String str) {
        int indexOf = str.indexOf(58) + 1;
        return str.substring(indexOf, Integer.parseInt(str.substring(0, indexOf - 1)) + indexOf);
    }

    /**
     * Consumes entries up to the closing 'e' but leaves that 'e' in place; callers move past the
     * dictionary using the length of its toString.
     */
    private static BenDictionary parseDictionary(String str) {
        BenDictionary benDictionary = new BenDictionary();
        while (str.charAt(0) != 'e') {
            str = parseEntry(str, benDictionary);
        }
        return benDictionary;
    }

    /**
     * Reads one key and its value, stores them, and returns the rest of the text; a value that
     * starts with any other character is neither stored nor consumed.
     */
    private static String parseEntry(String str, BenDictionary benDictionary) {
        String readString = readString(str);
        str = str.substring(str.indexOf(58) + 1 + readString.length());
        char charAt = str.charAt(0);
        if (Character.isDigit(charAt)) {
            if (charAt == '0') {
                benDictionary.put(readString, "");
                str = str.substring(2);
            } else {
                String readString2 = readString(str);
                str = str.substring(str.indexOf(58) + 1 + readString2.length());
                benDictionary.put(readString, readString2);
            }
        } else if (charAt == 'd') {
            BenDictionary parseDictionary = parseDictionary(str.substring(1));
            benDictionary.put(readString, parseDictionary);
            str = str.substring(parseDictionary.toString().length());
        } else if (charAt == 'l') {
            List parseList = parseList(str.substring(1));
            benDictionary.put(readString, parseList);
            str = str.substring(parseList.toString().length());
        } else if (charAt == 'i') {
            String readNumber = readNumber(str);
            Long l = new Long(readNumber);
            str = str.substring(readNumber.length() + 2);
            benDictionary.put(readString, l);
        }
        return str;
    }

    /**
     * Reads one char at a time until end of stream, then closes the reader.
     */
    private static String readAll(Reader reader) throws IOException {
        StringBuffer stringBuffer = new StringBuffer();
        int read = reader.read();
        synchronized (stringBuffer) {
            while (read != -1) {
                stringBuffer.append((char) read);
                read = reader.read();
            }
        }
        reader.close();
        return stringBuffer.toString();
    }
}

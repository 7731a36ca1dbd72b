/*
 * Minimal contract: turn an object into JSON text and read a JSON file into an instance of a
 * class.
 */
package app.json;

import java.io.File;

public interface JsonSerializer {
    String toJson(Object o);

    <T> T fromFile(File file, Class<T> cls) throws RuntimeException;
}

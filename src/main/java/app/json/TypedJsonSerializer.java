/*
 * Extends the basic contract with reflective Types, so generic targets can be parsed and written.
 * It also builds parameterized and array Types to describe such targets.
 */
package app.json;

import java.io.File;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public interface TypedJsonSerializer extends JsonSerializer {
    <T> T fromJson(String json, Type type) throws RuntimeException;

    <T> T fromFileWithType(File file, Type type) throws RuntimeException;

    String toJsonWithType(Object o, Type type);

    /**
     * In GsonSerializer, owner acts as the raw type, such as List.class, and args are its type
     * arguments.
     */
    ParameterizedType newParameterizedType(Type owner, Type... args);

    GenericArrayType newGenericArrayType(Type componentType);
}

/*
 * Implements the typed JSON contract with one Gson instance. It serializes objects, parses strings
 * and files into a Class or a reflective Type, and builds parameterized and array Types through
 * Gson's type helpers. Callers can then describe generic targets that a Class alone cannot. File
 * reads turn IOException into RuntimeException, while Gson's own parse errors pass through
 * unchanged.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GsonSerializer implements TypedJsonSerializer {
    private final Gson gson;

    public GsonSerializer() {
        gson = new Gson();
    }

    @Override
    public String toJson(Object object) {
        return gson.toJson(object);
    }

    @Override
    public <T> T fromJson(String json, Type type) throws RuntimeException {
        return gson.fromJson(json,type);
    }

    @Override
    public ParameterizedType newParameterizedType(Type owner, Type... args) {
        // The owner argument becomes the raw type and the real owner slot is null; for example,
        // newParameterizedType(List.class, String.class) stands for List<String>.
        return $Gson$Types.newParameterizedTypeWithOwner(null, owner, args);
    }

    @Override
    public String toJsonWithType(Object o, Type type) {
        // Passing the type keeps generic information that serializing by the object's runtime
        // class would lose.
        return gson.toJson(o, type);
    }

    @Override
    public GenericArrayType newGenericArrayType(Type componentType) {
        return $Gson$Types.arrayOf(componentType);
    }

    @Override
    public <T> T fromFileWithType(File file, Type type) throws RuntimeException {
        BufferedReader reader = null;
        try {
            // FileReader decodes with the platform default charset.
            reader = new BufferedReader(new FileReader(file.getAbsoluteFile()));
            T result = gson.fromJson(reader, type);
            // The reader is closed on success here and again in finally, which also covers a
            // failed parse; closing an already closed BufferedReader has no effect.
            reader.close();
            return result;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
        }
    }

    @Override
    public <T> T fromFile(File file, Class<T> cls) throws RuntimeException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file.getAbsoluteFile()));
            T result = gson.fromJson(reader, cls);
            reader.close();
            return result;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
        }
    }

}

package dkc.video.services.tparser;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads the JSONP listing ("one([...]);") into TParserItems: the item array is the wrapped array
 * itself or the first array inside the wrapped object.
 */
public class TParserConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == TParserItems.class) {
            return new Converter<ResponseBody, TParserItems>() {
                @Override
                public TParserItems convert(ResponseBody value) throws IOException {
                    return parse(value.string());
                }
            };
        }
        return null;
    }

    static TParserItems parse(String body) {
        TParserItems result = new TParserItems();
        int start = body.indexOf('(');
        int end = body.lastIndexOf(')');
        String json = start >= 0 && end > start ? body.substring(start + 1, end) : body;
        JsonElement root = new JsonParser().parse(json);
        JsonArray items = null;
        if (root.isJsonArray()) {
            items = root.getAsJsonArray();
        } else if (root.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonArray()) {
                    items = entry.getValue().getAsJsonArray();
                    break;
                }
            }
        }
        if (items != null) {
            Gson gson = new Gson();
            for (JsonElement item : items) {
                if (item.isJsonObject())
                    result.add(gson.fromJson(item, TParserItem.class));
            }
        }
        return result;
    }
}

/*
 * Reads the player config from a response body and turns its file member into a list of PJFolder
 * with Gson. The member is read whether it is an inline JSON array or a string that holds JSON
 * text. Before parsing, every literal ",null" is removed, so [{...},null] becomes [{...}]. A
 * missing config or file gives an empty Folders.
 */
package dkc.video.services.embed.converters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dkc.video.services.VideoUtils;
import dkc.video.services.playerjs.PJFolder;
import dkc.video.services.playerjs.PlayerJSConfig;
import dkc.video.services.tortuga.Folders;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import timber.log.Timber;

/**
 * Any exception is passed to Timber.e, and an empty Folders is returned instead of being thrown.
 */
public class FoldersConverter implements Converter<ResponseBody, Folders> {
    @Override
    public Folders convert(ResponseBody value) throws IOException {
        Folders folders = new Folders();
        try {
            PlayerJSConfig config = VideoUtils.parsePlayerJsConfig(value.string());
            if (config != null && config.file != null) {
                // The TypeToken keeps the ArrayList<PJFolder> element type, which erasure would
                // otherwise lose, so Gson builds PJFolder objects.
                Type type = new TypeToken<ArrayList<PJFolder>>() {}.getType();
                if (config.file.isJsonArray()) {
                    folders.addAll((ArrayList<PJFolder>) new Gson()
                            .fromJson(config.file.getAsJsonArray().toString().replace(",null", ""), type));
                } else {
                    folders.addAll((ArrayList<PJFolder>) new Gson()
                            .fromJson(config.file.getAsString().replace(",null", ""), type));
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return folders;
    }
}

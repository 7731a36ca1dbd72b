package dkc.video.services.bazon.codec;

import dkc.video.services.bazon.model.IframeResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads the bazon iframe page into an IframeResponse: the player's file value and the page token.
 */
public class BazonConverter extends Converter.Factory {
    private static Pattern filePattern = Pattern.compile("file\"?:\\s?[\"']([^\"']+)", Pattern.DOTALL);
    private static Pattern tokenPattern = Pattern.compile("token\"?\\s?[:=]\\s?[\"']([^\"']+)", Pattern.DOTALL);

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == IframeResponse.class) {
            return new Converter<ResponseBody, IframeResponse>() {
                @Override
                public IframeResponse convert(ResponseBody value) throws IOException {
                    String html = value.string();
                    IframeResponse response = new IframeResponse();
                    Matcher matcher = filePattern.matcher(html);
                    if (matcher.find())
                        response.setContent(matcher.group(1));
                    matcher = tokenPattern.matcher(html);
                    if (matcher.find())
                        response.setToken(matcher.group(1));
                    return response;
                }
            };
        }
        return null;
    }
}

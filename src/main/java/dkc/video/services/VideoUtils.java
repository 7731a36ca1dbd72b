/*
 * Static text helpers for scraped video pages: they cut text between markers, make links absolute
 * with OkHttp's HttpUrl, read a video height or an age out of loose text, test labels for language
 * markers, parse an embedded player config with Gson, split query strings and convert byte sizes
 * to and from text. No method keeps mutable state; the only shared values are the precompiled
 * regex fields. parsePlayerJsConfig relies on extractBetween to isolate the config body, and
 * normalizeUrl and buildHttpUrl both route through resolveUrl.
 */
package dkc.video.services;

import android.text.TextUtils;

import com.google.gson.Gson;

import dkc.video.services.playerjs.PlayerJSConfig;

import logging.core.ErrorLogger;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

public class VideoUtils {

  /**
   * Captures a brace-delimited block containing no semicolon after "flashvars=" with optional
   * spaces; DOTALL lets it span lines.
   */
  private static final Pattern flashvarPattern = Pattern.compile("flashvars\\s?=\\s?(\\{[^;]+\\})", Pattern.DOTALL);
  private static Pattern digitPattern = Pattern.compile("(\\d+)", Pattern.DOTALL);
  /**
   * Three or four digits directly before "p.mp4", so "clip_720p.mp4" yields 720.
   */
  private static Pattern qualityPattern = Pattern.compile("(\\d{3,4})p\\.mp4", Pattern.DOTALL);
  private static Pattern iframeUppodPattern = Pattern.compile("new Uppod\\((\\{[^;]+\\})\\);", Pattern.DOTALL | Pattern.MULTILINE);

  /**
   * Returns the trimmed text after the first start marker up to the next end marker, e.g. ("a[ x
   * ]b", "[", "]") gives "x"; a missing start gives "", a missing end gives everything after
   * start.
   */
  public static String extractBetween(String text, String start, String end) {
    int i = text.indexOf(start);
    if (i > -1) {
      text = text.substring(i + start.length(), text.length()).trim();
      i = text.indexOf(end);
      if (i > -1) {
        return text.substring(0, i).trim();
      }
    } else {
      text = "";
    }
    return text;
  }

  public static String normalizeUrl(String url) {
    return resolveUrl(url, null);
  }

  public static String resolveUrl(String url, String baseUrl) {
    if (!TextUtils.isEmpty(url)) {
      url = url.trim();
      if (url.startsWith("//")) {
        url = "https:" + url;
      } else if (!url.startsWith("http")) {
        if (!TextUtils.isEmpty(baseUrl)) {
          HttpUrl baseUri = HttpUrl.parse(baseUrl);
          if (baseUri != null) {
            // HttpUrl.resolve handles "../" and absolute paths relative to the base; a null result
            // falls through to the plain http prefix below.
            HttpUrl uri = baseUri.resolve(url);
            if (uri != null) {
              return uri.toString();
            }
          }
        }
        url = "http://" + url;
      }
    }
    return url;
  }

  /**
   * host may be a bare hostname or a full URL; the scheme comes from a full host URL, otherwise
   * from url itself, and defaults to http when url is relative.
   */
  public static HttpUrl buildHttpUrl(String url, String host) {
    if (!TextUtils.isEmpty(url)) {
      HttpUrl urlUri = HttpUrl.parse(url);
      String scheme = "http";
      if (host != null && host.startsWith("http")) {
        HttpUrl uri = HttpUrl.parse(host);
        if (uri != null) {
          scheme = uri.scheme();
          host = uri.host();
        }
      } else if (urlUri != null) {
        scheme = urlUri.scheme();
      }
      HttpUrl uri = HttpUrl.parse(resolveUrl(url, !TextUtils.isEmpty(host) ? scheme + "://" + host : null));
      if (uri != null) {
        if (!TextUtils.isEmpty(host)) {
          HttpUrl.Builder ub = uri.newBuilder();
          ub.scheme(scheme);
          ub.host(host);
          uri = ub.build();
        }
        return uri;
      }
    }
    return null;
  }

  public static int getQualityFromUrl(String url) {
    if (!TextUtils.isEmpty(url)) {
      Matcher matcher = qualityPattern.matcher(url);

      // Checks run in a fixed order and the first hit wins, so a URL containing both "/720." and
      // "/1080/" returns 720 because the "/NNN." group is tested earlier; 0 means no quality
      // marker was found.
      if (matcher.find()) {
        return Integer.parseInt(matcher.group(1));
      }

      if (url.contains("/2160.")) return 2160;
      if (url.contains("/1440.")) return 1440;
      if (url.contains("/1080.")) return 1080;
      if (url.contains("/720.")) return 720;
      if (url.contains("/480.")) return 480;
      if (url.contains("/360.")) return 360;
      if (url.contains("/240.")) return 240;

      if (url.contains("/2160-")) return 2160;
      if (url.contains("/1440-")) return 1440;
      if (url.contains("/1080-")) return 1080;
      if (url.contains("/720-")) return 720;
      if (url.contains("/480-")) return 480;
      if (url.contains("/360-")) return 360;
      if (url.contains("/240-")) return 240;

      if (url.contains("_2160.")) return 2160;
      if (url.contains("_1440.")) return 1440;
      if (url.contains("_1080.")) return 1080;
      if (url.contains("_720.")) return 720;
      if (url.contains("_480.")) return 480;
      if (url.contains("_360.")) return 360;

      if (url.contains(".2160.")) return 2160;
      if (url.contains(".1440.")) return 1440;
      if (url.contains(".1080.")) return 1080;
      if (url.contains(".720.")) return 720;
      if (url.contains(".480.")) return 480;
      if (url.contains(".360.")) return 360;
      if (url.contains(".240.")) return 240;

      if (url.contains("/2160/")) return 2160;
      if (url.contains("/1440/")) return 1440;
      if (url.contains("/1080/")) return 1080;
      if (url.contains("/720/")) return 720;
      if (url.contains("/480/")) return 480;
      if (url.contains("/360/")) return 360;
      if (url.contains("/240/")) return 240;

      if (url.contains("2160p")) return 2160;
      if (url.contains("1440p")) return 1440;
      if (url.contains("1080p")) return 1080;
      if (url.contains("720p")) return 720;
      if (url.contains("480p")) return 480;
      if (url.contains("360p")) return 360;
      if (url.contains("240p")) return 240;

      return 0;
    }

    return 0;
  }

  public static boolean isEnglish(String text) {
    if (text != null) {
      // Case-insensitive: "English" anywhere or any text starting with "eng", such as "Eng 5.1",
      // counts.
      if (text.toLowerCase().contains("english")) return true;
      if (text.toLowerCase().startsWith("eng")) return true;
    }
    return false;
  }

  public static boolean isUkrainian(String text) {
    if (text != null) {
      // Each marker is a case-insensitive substring test against lowercased text, except the next
      // one, which compares against uppercased text.
      if (text.toLowerCase().contains("(\u0443\u043a\u0440")) return true;
      if (text.toLowerCase().contains("(ukr")) return true;
      if (text.toLowerCase().contains("[\u0443\u043a\u0440")) return true;
      if (text.toLowerCase().contains("\u0443\u043a\u0440.")) return true;
      if (text.toLowerCase().contains("uateam")) return true;
      if (text.toLowerCase().contains("dniprofilm")) return true;
      if (text.toLowerCase().contains("\u043d\u0435\u0437\u0443\u043f\u0438\u043d\u044f\u0439")) return true;
      if (text.toLowerCase().contains("ua team")) return true;
      if (text.toLowerCase().contains("\u0443\u043a\u0440\u0430\u0438\u043d\u0441\u043a\u0438\u0439")) return true;
      if (text.toLowerCase().contains("\u0443\u043a\u0440\u0430\u0438\u043d\u0430")) return true;
      if (text.toLowerCase().contains("hurtom")) return true;
      if (text.toUpperCase().contains("C\u0422\u0420\u0423\u0490\u0410\u0427\u041a\u0410")) return true;

      if (text.equalsIgnoreCase("\u0443\u043a\u0440")) return true;
      // Unlike the checks above, this one is case-sensitive and matches either character anywhere
      // in the text.
      if (text.contains("\u0456") || text.contains("\u0457")) return true;
    }
    return false;
  }

  public static int getAgeRating(String age) {
    if (TextUtils.isEmpty(age)) return 0;
    // Letter codes are matched case-insensitively; an unknown code falls back to the first digit
    // run, so "16+" gives 16, and a run too long for an int throws NumberFormatException.
    if ("G".equalsIgnoreCase(age) || "Y".equalsIgnoreCase(age)) return 0;
    if ("Y-7".equalsIgnoreCase(age)) return 7;
    if ("PG".equalsIgnoreCase(age)) return 6;
    if ("PG-13".equalsIgnoreCase(age)) return 12;
    if ("M".equalsIgnoreCase(age)) return 15;
    if ("MA".equalsIgnoreCase(age)) return 17;
    if ("R".equalsIgnoreCase(age)) return 16;
    if ("X".equalsIgnoreCase(age)) return 18;
    if ("NC-17".equalsIgnoreCase(age)) return 18;

    Matcher matcher = digitPattern.matcher(age);
    if (matcher.find()) {
      return Integer.parseInt(matcher.group(1));
    }
    return 0;
  }

  public static PlayerJSConfig parsePlayerJsConfig(String html) {
    if (TextUtils.isEmpty(html)) return null;
    try {
      // Takes the object body between the player constructor call and "});" and rewraps it in
      // braces below; if "});" is absent the rest of the page is taken and Gson is likely to fail,
      // which is logged and yields null.
      String config = VideoUtils.extractBetween(html, "new Playerjs({", "});").trim();
      if (!TextUtils.isEmpty(config)) {
        // Trailing commas before the closing brace would break JSON parsing, so all of them are
        // stripped.
        while (config.endsWith(",")) {
          config = config.substring(0, config.length() - 1).trim();
        }
        config = "{" + config + "}";
        return new Gson().fromJson(config, PlayerJSConfig.class);
      }
    } catch (Exception e) {
      ErrorLogger.e(e);
    }
    return null;
  }

  /**
   * Values are not URL-decoded and a repeated key keeps its last value, e.g. "a=1&b&a=2" gives
   * {a=2}; a null query throws inside the try and yields an empty map.
   */
  public static Map<String, String> parseQueryString(String query) {
    Map<String, String> map = new HashMap<>();
    int pos = 0;
    String param, key, value;

    try {
      // Using <= lets a final empty segment after a trailing '&' be visited; pos++ steps past each
      // '&'.
      while (pos <= query.length()) {
        int start = pos;
        pos = query.indexOf('&', pos);
        if (pos == -1) {
          pos = query.length();
        }

        // parameters without '=' are skipped
        int index = query.indexOf('=', start);
        if (index == -1 || index > pos) {
          param = query.substring(start, pos);
        } else {
          key = query.substring(start, index);
          value = query.substring(index + 1, pos);
          map.put(key, value);
        }

        pos++;
      }
    } catch (Exception e) {
    }
    return map;
  }

  public static String formatFileSize(long size) {
    if(size <= 0) return "0";
    final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
    // The exponent is the whole number of 1024 steps, e.g. 1536 gives log1024 about 1.06, so 1 and
    // "1.5 kB" (decimal separator follows the default locale).
    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
  }

  //size: 2.2GB, 300Mb,

  public static long parseSizeToBytes(String size) {
    // Number and unit may be separated by one optional space, and ASCII unit letters match in any
    // case, so "300Mb" becomes 300 MB.
    Pattern pattern = Pattern.compile("([\\d.]+)\\s?([GMK]B|[\u0413\u041c\u041a]\u0411)", Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(size.trim());
    Map<String, Integer> units = new HashMap<>();
    units.put("GB", 3);
    units.put("MB", 2);
    units.put("KB", 1);
    units.put("\u0413\u0411", 3);
    units.put("\u041c\u0411", 2);
    units.put("\u041a\u0411", 1);

    int power;
    BigDecimal num;
    if (matcher.find()) {
      num = new BigDecimal(matcher.group(1));
      // The unit key is uppercased to find its power, e.g. "2.2GB" gives 2.2 × 1024^3 =
      // 2362232012.8, which longValue truncates to 2362232012; text with no recognised unit
      // returns -1.
      power = units.get(matcher.group(2).toUpperCase());
      num = num.multiply(BigDecimal.valueOf(1024).pow(power));
      return num.longValue();
    } else {
      return -1;
    }
  }


  public static String unescapeJava(String str){
    StringBuilder sb = new StringBuilder(str.length());
    for(int i=0; i<str.length(); i++){
      char ch = str.charAt(i);
      if(ch=='\\'){
        // A lone trailing backslash is treated as an escaped backslash, so it is kept as a single
        // backslash in the output.
        char nextChar = (i==str.length()-1) ? '\\' : str.charAt(i+1);
        // Octal escape?
        if(nextChar>='0' && nextChar<='7'){
          String code=""+nextChar;
          i++;
          // Up to three octal digits are consumed, e.g. "\101" becomes (char) 65; i ends on the
          // last digit consumed.
          if((i<str.length()-1) && str.charAt(i+1)>='0' && str.charAt(i+1)<='7'){
            code+=str.charAt(i+1);
            i++;
            if((i<str.length()-1) && str.charAt(i+1)>='0' && str.charAt(i+1)<='7'){
              code+=str.charAt(i+1);
              i++;
            }
          }
          sb.append((char)Integer.parseInt(code,8));
          continue;
        }
        switch(nextChar){
          case '\\': ch='\\'; break;
          case 'b' : ch='\b'; break;
          case 'f' : ch='\f'; break;
          case 'n' : ch='\n'; break;
          case 'r' : ch='\r'; break;
          case 't' : ch='\t'; break;
          case '\"': ch='\"'; break;
          case '\'': ch='\''; break;
          // Hex Unicode: u????
          case 'u':
            if(i>=str.length()-5){
              ch='u';
              break;
            }
            int code = Integer.parseInt(
                    ""+str.charAt(i+2)+str.charAt(i+3)+str.charAt(i+4)+str.charAt(i+5), 16);
            sb.append(Character.toChars(code));
            i+=5;
            continue;
        }
        // Skips the escape letter so only its translated character is appended.
        i++;
      }
      sb.append(ch);
    }
    return sb.toString();
  }



}

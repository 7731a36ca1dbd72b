package com.minovex.fs.util;

/**
 * The URL helpers under the name some callers use.
 */
public class ShareUtils extends UrlUtils {
}

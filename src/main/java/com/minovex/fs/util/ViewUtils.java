package com.minovex.fs.util;

/**
 * The view helpers of UiUtils under the name some callers use.
 */
public class ViewUtils extends UiUtils {
}

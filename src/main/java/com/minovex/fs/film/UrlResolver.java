package com.minovex.fs.film;

/**
 * NetworkHelper under the name StreamUrlTask calls it by.
 */
public class UrlResolver extends NetworkHelper {
}

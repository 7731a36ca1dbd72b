/*
 * Target of the JSON decoding in YohohoApi.fetchUrls: one optional entry per player key plus a
 * trailer entry, each holding only an iframe URL.
 */
package dkc.video.services.yohoho;

import java.io.Serializable;

public class Urls implements Serializable {
    public YOUrl collaps;
    public YOUrl bazon;
    public YOUrl ustore;
    public YOUrl alloha;
    public YOUrl hdvb;
    public YOUrl trailer;

    public static class YOUrl implements Serializable {
        public String iframe;
    }
}

package dkc.video.services.moonwalk;

/**
 * Base url of the moonwalk iframe host, set by MKIfClient.setDomain.
 */
class MoonwalkUrls {
    static String mkFrame;
}

/*
 * Picks HLS streams out of a list of generic video streams by runtime type. It returns either the
 * first match, or null when there is none, or every match in its original order, or an empty list.
 */
package dkc.video.services.entities.extensions

import dkc.video.services.entities.VideoStream
import dkc.video.services.m3u8.HLSVideoStream

fun List<VideoStream>.getHLSStream(): HLSVideoStream? {
    for (stream in this) {
        if (stream is HLSVideoStream) {
            return stream
        }
    }
    return null
}

fun List<VideoStream>.getHLSStreams(): List<HLSVideoStream> {
    val result = mutableListOf<HLSVideoStream>()
    for (stream in this) {
        if (stream is HLSVideoStream) {
            result.add(stream)
        }
    }
    return result
}

package com.minovex.fs.film;

import dkc.video.services.entities.VideoStream;
import dkc.video.services.videoframe.VideoFrameApi;
import dkc.video.services.videoframe.VideoFrameEmbed;

import io.reactivex.r;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class VideoStreamLoader {

    /**
     * Expands a stream into the streams of its embedded frame. For any other stream type, or when
     * the frame yields no streams, a one-element list holding the original stream is emitted.
     */
    public static r<List<VideoStream>> loadStreamWithFrames(final VideoStream stream) {
        return
                io.reactivex.g_2
                .k(new Callable<VideoStream>() {
                    @Override
                    public VideoStream call() throws Exception {
                        return stream;
                    }
                })
                .w(io.reactivex.d0.a.c())
                .h(new io.reactivex.y.g_2<VideoStream, io.reactivex.g_2<List<VideoStream>>>() {
                    @Override
                    public io.reactivex.g_2<List<VideoStream>> apply(VideoStream videoStream) throws Exception {
                        return loadEmbedFrames(videoStream);
                    }
                })
                .p(io.reactivex.g_2.f())
                .z(r.o(new Callable<List<VideoStream>>() {
                    @Override
                    public List<VideoStream> call() throws Exception {
                        List<VideoStream> result = new ArrayList<>();
                        result.add(stream);
                        return result;
                    }
                }))
                .s(io.reactivex.x.b.a.a());
    }

    private static io.reactivex.g_2<List<VideoStream>> loadEmbedFrames(final VideoStream stream) {
        return io.reactivex.g_2.m(stream)
                .h(new io.reactivex.y.g_2<VideoStream, io.reactivex.i_2<List<VideoStream>>>() {
                    @Override
                    public io.reactivex.i_2<List<VideoStream>> apply(VideoStream videoStream) throws Exception {
                        // Only a VideoFrameEmbed is expanded, with getStreams called with the flag
                        // true. Other streams yield nothing.
                        if (videoStream instanceof VideoFrameEmbed)
                            return new VideoFrameApi().getStreams((VideoFrameEmbed)videoStream, true);
                        return io.reactivex.g_2.f();
                    }
                });
    }
}

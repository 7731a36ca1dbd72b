/*
 * Expands one video stream into a list of playable streams. A VideoFrameEmbed is resolved through
 * VideoFrameApi on the io scheduler. Any other stream, an empty result or an error yields a
 * one-item list holding the original stream. The result is delivered on the Android main thread.
 */
package com.minovex.fs.film;

import dkc.video.services.entities.VideoStream;
import dkc.video.services.videoframe.VideoFrameApi;
import dkc.video.services.videoframe.VideoFrameEmbed;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class VideoStreamLoader {

    /**
     * Errors from the embed lookup become empty, so the fallback list is emitted instead of an
     * error. A list from getStreams is passed on as is, even when it is empty.
     */
    public static Single<List<VideoStream>> loadStreamWithFrames(final VideoStream stream) {
        return
                io.reactivex.Maybe
                .fromCallable(new Callable<VideoStream>() {
                    @Override
                    public VideoStream call() throws Exception {
                        return stream;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new io.reactivex.functions.Function<VideoStream, io.reactivex.Maybe<List<VideoStream>>>() {
                    @Override
                    public io.reactivex.Maybe<List<VideoStream>> apply(VideoStream videoStream) throws Exception {
                        return loadEmbedFrames(videoStream);
                    }
                })
                .onErrorResumeNext(io.reactivex.Maybe.empty())
                .switchIfEmpty(Single.fromCallable(new Callable<List<VideoStream>>() {
                    @Override
                    public List<VideoStream> call() throws Exception {
                        List<VideoStream> result = new ArrayList<>();
                        result.add(stream);
                        return result;
                    }
                }))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private static io.reactivex.Maybe<List<VideoStream>> loadEmbedFrames(final VideoStream stream) {
        return io.reactivex.Maybe.just(stream)
                .flatMap(new io.reactivex.functions.Function<VideoStream, io.reactivex.MaybeSource<List<VideoStream>>>() {
                    @Override
                    public io.reactivex.MaybeSource<List<VideoStream>> apply(VideoStream videoStream) throws Exception {
                        // Only VideoFrameEmbed streams are looked up. Others complete empty, which
                        // triggers the one-item fallback.
                        if (videoStream instanceof VideoFrameEmbed)
                            return new VideoFrameApi().getStreams((VideoFrameEmbed)videoStream, true);
                        return io.reactivex.Maybe.empty();
                    }
                });
    }
}

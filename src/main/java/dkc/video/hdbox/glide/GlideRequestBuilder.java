/*
 * A Glide request builder whose overrides each call the superclass and return the result as
 * GlideRequestBuilder, so a chain of calls keeps this type and its methods up to the final load or
 * into. Instances are created by GlideRequests.as, and every RequestManager entry point in that
 * class depends on it. Each cast holds only while the superclass returns this builder or a copy
 * made by clone, which keeps the runtime class; a superclass method that built a plain
 * RequestBuilder would fail here with ClassCastException.
 */
package dkc.video.hdbox.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Default constructor called via the {@link com.bumptech.glide.RequestManager}.
     *
     * @param glide          The {@link com.bumptech.glide.Glide} the request will use.
     * @param requestManager The request manager to use to start the request.
     * @param transcodeClass The type of resource the builder will try to decode the data into.
     * @param context        The context associated with the request (generally the context of the {@link
     *                       com.bumptech.glide.RequestManager} (this is derived from the context used to create the request manager).
     */
    GlideRequestBuilder(com.bumptech.glide.Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        // Package-private, so instances come from GlideRequests.as in this package.
        super(glide, requestManager, transcodeClass, context);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> target) {
        // Adds a listener to those already set, unlike listener, which replaces them.
        return (GlideRequestBuilder<TranscodeType>) super.addListener(target);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> o) {
        // Merges the given options into this builder's options; values set in o take precedence
        // over those set earlier.
        return (GlideRequestBuilder<TranscodeType>) super.apply(o);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // Object.clone keeps the runtime class, which is why this cast succeeds; cloning lets one
        // configured builder serve as a base for several requests without changing it.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> decode(Class<?> clazz) {
        // Sets the class the data is decoded into, separately from the TranscodeType the result is
        // turned into.
        return (GlideRequestBuilder<TranscodeType>) super.decode(clazz);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        // Chooses how the source image is scaled down to the target size while decoding.
        return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> error(int resourceId) {
        // The drawable resource shown if the load fails; the builder overload below starts a whole
        // second request instead.
        return (GlideRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> error(RequestBuilder<TranscodeType> thumbnail) {
        // The argument must have the same TranscodeType as this builder; the same holds for thumbnail.
        return (GlideRequestBuilder<TranscodeType>) super.error(thumbnail);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> target) {
        // Takes a target typed by TranscodeType, like addListener, so builder and target cannot disagree on
        // the resource type.
        return (GlideRequestBuilder<TranscodeType>) super.listener(target);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> load(Integer resourceId) {
        // The Integer, Object and String overloads stay separate so a call with a resource id or a
        // URL string picks the matching superclass overload and still returns this type.
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> load(String model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> lock() {
        // The superclass result is not used, so this returns the builder itself and needs no cast.
        super.lock();
        return this;
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
        // The optional crops apply only to resource types that have a matching transformation and
        // are skipped for others rather than failing.
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        // Width and height are target sizes in pixels that replace the size taken from the view or
        // target.
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
        // Shown while the load runs; error covers the failure case.
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public <Y> GlideRequestBuilder<TranscodeType> set(Option<Y> option, Y y) {
        // Y ties the value to the option's type, so an Option<Boolean> takes only a Boolean.
        return (GlideRequestBuilder<TranscodeType>) super.set(option, y);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key key) {
        return (GlideRequestBuilder<TranscodeType>) super.signature(key);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float v) {
        // Scales the target size: with 0.5, a 200 by 100 target loads as 100 by 50.
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(v);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        // With true the memory cache is neither read nor written for this request.
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbnail) {
        // The thumbnail request runs alongside the main one, and its result is shown until the
        // main result arrives.
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbnail);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        // Only Bitmap transformations are accepted here.
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean isTransformationRequired) {
        return (GlideRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(isTransformationRequired);
    }
}

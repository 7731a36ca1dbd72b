package dkc.video.hdbox.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;
import com.bumptech.glide.load.e;
import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.f;

/**
 * Overrides only narrow the return type so chained calls keep GlideRequestBuilder and its
 * TranscodeType. Every cast depends on the superclass returning an object of this runtime class;
 * otherwise ClassCastException is thrown at the call site.
 */
public class GlideRequestBuilder<TranscodeType> extends g_2<TranscodeType> implements Cloneable {
    /**
     * Default constructor called via the {@link com.bumptech.glide.h_2}.
     *
     * @param glide          The {@link com.bumptech.glide.c} the request will use.
     * @param requestManager The request manager to use to start the request.
     * @param transcodeClass The type of resource the builder will try to decode the data into.
     * @param context        The context associated with the request (generally the context of the {@link
     *                       com.bumptech.glide.h_2} (this is derived from the context used to create the request manager).
     */
    GlideRequestBuilder(com.bumptech.glide.c glide, h_2 requestManager, Class<TranscodeType> transcodeClass, Context context) {
        // Package-private, so instances come from GlideRequests.d in this package.
        super(glide, requestManager, transcodeClass, context);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> w0(f<TranscodeType> target) {
        return (GlideRequestBuilder<TranscodeType>) super.w0(target);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.request.a<?> o) {
        // Options of any subclass are accepted; only the builder's own type is narrowed.
        return (GlideRequestBuilder<TranscodeType>) super.a(o);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // Relies on the superclass clone yielding this runtime class; the copy keeps the same
        // TranscodeType.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> j(Class<?> clazz) {
        return (GlideRequestBuilder<TranscodeType>) super.j(clazz);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> l(com.bumptech.glide.load.engine.h_2 strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.l(strategy);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> n(DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.n(strategy);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> o(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.o(resourceId);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> C0(g_2<TranscodeType> thumbnail) {
        // The argument must have the same TranscodeType as this builder; the same holds for R0.
        return (GlideRequestBuilder<TranscodeType>) super.C0(thumbnail);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> K0(f<TranscodeType> target) {
        // Takes a target typed by TranscodeType, like w0, so builder and target cannot disagree on
        // the resource type.
        return (GlideRequestBuilder<TranscodeType>) super.K0(target);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> L0(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.L0(resourceId);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> M0(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.M0(model);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> N0(String model) {
        return (GlideRequestBuilder<TranscodeType>) super.N0(model);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> Z() {
        // Unlike the other overrides, this discards the superclass result and returns this, so no
        // cast is needed and none can fail.
        super.Z();
        return this;
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> a0() {
        return (GlideRequestBuilder<TranscodeType>) super.a0();
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> b0() {
        return (GlideRequestBuilder<TranscodeType>) super.b0();
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> c0() {
        return (GlideRequestBuilder<TranscodeType>) super.c0();
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> f0(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.f0(width, height);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> g0(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.g0(resourceId);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> h0(Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.h0(priority);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public <Y> GlideRequestBuilder<TranscodeType> m0(e<Y> option, Y y) {
        // Y binds the option to its value type, so a mismatched value fails at compile time.
        return (GlideRequestBuilder<TranscodeType>) super.m0(option, y);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> n0(com.bumptech.glide.load.c key) {
        return (GlideRequestBuilder<TranscodeType>) super.n0(key);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> o0(float v) {
        return (GlideRequestBuilder<TranscodeType>) super.o0(v);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> p0(boolean skipMemoryCache) {
        return (GlideRequestBuilder<TranscodeType>) super.p0(skipMemoryCache);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> R0(g_2<TranscodeType> thumbnail) {
        return (GlideRequestBuilder<TranscodeType>) super.R0(thumbnail);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> q0(i_2<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.q0(transformation);
    }

    @SuppressWarnings("checkstyle:RedundantModifier")
    @Override
    public GlideRequestBuilder<TranscodeType> v0(boolean isTransformationRequired) {
        return (GlideRequestBuilder<TranscodeType>) super.v0(isTransformationRequired);
    }
}

package dkc.video.hdbox.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.e;
import com.bumptech.glide.load.engine.h_2;
import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.g_2;

/**
 * Overrides only narrow the return type so chained calls keep GlideRequestOptions. Each cast holds
 * only while the superclass method returns an object of this runtime class; anything else throws
 * ClassCastException here.
 */
public final class GlideRequestOptions extends g_2 implements Cloneable {

    @Override
    public GlideRequestOptions e() {
        return (GlideRequestOptions) super.e();
    }

    /**
     * @see g_2#f()
     */
    @Override
    public GlideRequestOptions f() {
        return (GlideRequestOptions) super.f();
    }

    @Override
    public GlideRequestOptions g() {
        return (GlideRequestOptions) super.g();
    }

    @Override
    public GlideRequestOptions clone() {
        // Relies on the superclass clone producing this same runtime class.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions j(Class<?> clazz) {
        return (GlideRequestOptions) super.j(clazz);
    }

    @Override
    public GlideRequestOptions k() {
        return (GlideRequestOptions) super.k();
    }

    @Override
    public GlideRequestOptions l(h_2 strategy) {
        return (GlideRequestOptions) super.l(strategy);
    }

    @Override
    public GlideRequestOptions m() {
        return (GlideRequestOptions) super.m();
    }

    @Override
    public GlideRequestOptions n(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.n(strategy);
    }

    @Override
    public GlideRequestOptions o(int resourceId) {
        return (GlideRequestOptions) super.o(resourceId);
    }

    @Override
    public GlideRequestOptions t() {
        return (GlideRequestOptions) super.t();
    }

    @Override
    public GlideRequestOptions v(DecodeFormat decodeFormat) {
        return (GlideRequestOptions) super.v(decodeFormat);
    }

    @Override
    public GlideRequestOptions Z() {
        // Unlike the other overrides, this ignores the superclass return value and returns this,
        // so it cannot throw ClassCastException.
        super.Z();
        return this;
    }

    @Override
    public GlideRequestOptions a0() {
        return (GlideRequestOptions) super.a0();
    }

    @Override
    public GlideRequestOptions b0() {
        return (GlideRequestOptions) super.b0();
    }

    @Override
    public GlideRequestOptions c0() {
        return (GlideRequestOptions) super.c0();
    }

    @Override
    public GlideRequestOptions f0(int width, int height) {
        return (GlideRequestOptions) super.f0(width, height);
    }

    @Override
    public GlideRequestOptions g0(int resourceId) {
        return (GlideRequestOptions) super.g0(resourceId);
    }

    @Override
    public GlideRequestOptions h0(Priority priority) {
        return (GlideRequestOptions) super.h0(priority);
    }

    @Override
    public <Y> GlideRequestOptions m0(e<Y> option, Y y) {
        // Y ties the option's type to its value, so a mismatched value is rejected at compile
        // time.
        return (GlideRequestOptions) super.m0(option, y);
    }

    @Override
    public GlideRequestOptions n0(com.bumptech.glide.load.c key) {
        return (GlideRequestOptions) super.n0(key);
    }

    @Override
    public GlideRequestOptions o0(float v) {
        return (GlideRequestOptions) super.o0(v);
    }

    @Override
    public GlideRequestOptions p0(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.p0(skipMemoryCache);
    }

    @Override
    public GlideRequestOptions q0(i_2<Bitmap> transformation) {
        return (GlideRequestOptions) super.q0(transformation);
    }

    @Override
    public GlideRequestOptions v0(boolean isTransformationRequired) {
        return (GlideRequestOptions) super.v0(isTransformationRequired);
    }

    @Override
    public GlideRequestOptions a(com.bumptech.glide.request.a<?> o) {
        // Accepts options of any subclass, but the result is still cast to this class.
        return (GlideRequestOptions) super.a(o);
    }
}

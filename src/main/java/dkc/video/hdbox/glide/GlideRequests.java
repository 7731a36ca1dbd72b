package dkc.video.hdbox.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.h_2;
import com.bumptech.glide.l.l_2;
import com.bumptech.glide.l.q;
import com.bumptech.glide.request.g_2;

public class GlideRequests extends h_2 {
    public GlideRequests(com.bumptech.glide.c glide, l_2 lifecycle, q treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void z(g_2 options) {
        // Every options object passed up is a GlideRequestOptions; other types are first copied
        // into a new one.
        if (options instanceof GlideRequestOptions) {
            super.z(options);
        } else {
            super.z(new GlideRequestOptions().a(options));
        }
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> d(Class<ResourceType> resourceClass) {
        // The casts in g, j, t and u below hold only as long as the superclass builds its builders
        // through this method.
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public GlideRequestBuilder<Bitmap> g() {
        return (GlideRequestBuilder<Bitmap>) super.g();
    }

    @Override
    public GlideRequestBuilder<Drawable> j() {
        return (GlideRequestBuilder<Drawable>) super.j();
    }

    @Override
    public GlideRequestBuilder<Drawable> t(Integer ru) {
        return (GlideRequestBuilder<Drawable>) super.t(ru);
    }

    @Override
    public GlideRequestBuilder<Drawable> u(String string) {
        return (GlideRequestBuilder<Drawable>) super.u(string);
    }
}

package com.minovex.fs.loaders;

import android.content.Context;

import com.minovex.fs.io.Result;
import com.minovex.fs.util.ResultLoader;

public abstract class RequestLoader<T> extends ResultLoader<T> {
    public RequestLoader(Context context) {
        super(context);
    }

    /**
     * Re-entrant result delivery. When k() is true the result only reaches the deliver hook and is
     * not cached in lastResult.
     */
    @Override
    public void f(Result<T> result) {
        if (k()) {
            if (result != null) deliver(result);
            return;
        }

        // Cached before the super call so that r() and q() can replay it later.
        lastResult = result;

        if (l())
            super.f(result);
        if (result != null)
            deliver(result);
    }

    @Override
    public void H(Result<T> data) {
        super.H(data);
        if (data != null)
            deliver(data);
    }

    @Override
    protected void q() {
        super.q();
        s();

        // The cached result is replayed at most once, then cleared.
        if (lastResult != null) {
            deliver(lastResult);
            lastResult = null;
        }
    }

    @Override
    protected void r() {
        // Only a 200 or 201 result with data counts as reusable. It is re-delivered marked 201,
        // and the data is reloaded whenever y() is true or nothing is reusable.
        boolean isResult200 = lastResult != null &&
                lastResult.getData() != null &&
                (lastResult.getStatus() == 200 || lastResult.getStatus() == 201);
        if (isResult200) {
            lastResult.setStatus(201);
            f(lastResult);
        }
        if (y() || !isResult200) {
            h();
        }
    }

    @Override
    protected void s() {
        b();
    }

    // Hook invoked with every result handed out by this loader
    protected void deliver(Result<T> result) {

    }

}

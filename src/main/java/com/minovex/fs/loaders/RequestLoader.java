package com.minovex.fs.loaders;

import android.content.Context;

import com.minovex.fs.io.LoaderResult;
import com.minovex.fs.util.ResultLoader;

public abstract class RequestLoader<T> extends ResultLoader<T> {
    public RequestLoader(Context context) {
        super(context);
    }

    /**
     * Re-entrant result delivery. When isReset() is true the result only reaches the deliver hook and is
     * not cached in lastResult.
     */
    @Override
    public void deliverResult(LoaderResult<T> result) {
        if (isReset()) {
            if (result != null) deliver(result);
            return;
        }

        // Cached before the super call so that onStartLoading() and onReset() can replay it later.
        lastResult = result;

        if (isStarted())
            super.deliverResult(result);
        if (result != null)
            deliver(result);
    }

    @Override
    public void onCanceled(LoaderResult<T> data) {
        super.onCanceled(data);
        if (data != null)
            deliver(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        // The cached result is replayed at most once, then cleared.
        if (lastResult != null) {
            deliver(lastResult);
            lastResult = null;
        }
    }

    @Override
    protected void onStartLoading() {
        // Only a 200 or 201 result with data counts as reusable. It is re-delivered marked 201,
        // and the data is reloaded whenever takeContentChanged() is true or nothing is reusable.
        boolean isResult200 = lastResult != null &&
                lastResult.getData() != null &&
                (lastResult.getStatus() == 200 || lastResult.getStatus() == 201);
        if (isResult200) {
            lastResult.setStatus(201);
            deliverResult(lastResult);
        }
        if (takeContentChanged() || !isResult200) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    // Hook invoked with every result handed out by this loader
    protected void deliver(LoaderResult<T> result) {

    }

}

package com.minovex.fs.util;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.minovex.fs.errors.AccessDeniedError;
import com.minovex.fs.errors.AuthError;
import com.minovex.fs.errors.NetworkError;
import com.minovex.fs.errors.ParseError;
import com.minovex.fs.io.LoaderResult;
import timber.log.Timber;

public abstract class ResultLoader<T> extends AsyncTaskLoader<LoaderResult<T>> {

    protected LoaderResult<T> lastResult;

    public ResultLoader(Context context) {
        super(context);
    }

    public abstract T loadData() throws NetworkError, ParseError, AccessDeniedError, AuthError;

    @Override
    public LoaderResult<T> loadInBackground() {
        LoaderResult<T> result = new LoaderResult<>();
        try {
            result.setData(loadData());
            result.setCode(200);
        } catch (Exception e) {
            result.setCode(ContextAsyncTask.getErrorCode(e));
            Timber.e(e);
        }
        // Holds the latest result, whether it succeeded or failed.
        lastResult = result;
        return result;
    }
}

package com.minovex.fs.util;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.minovex.fs.errors.AccessDeniedError;
import com.minovex.fs.errors.AuthError;
import com.minovex.fs.errors.NetworkError;
import com.minovex.fs.errors.ParseError;
import com.minovex.fs.store.DataResult;

public abstract class ResultLoader<T> extends AsyncTaskLoader<DataResult<T>> {

    protected DataResult<T> lastResult;

    public ResultLoader(Context context) {
        super(context);
    }

    public abstract T loadData() throws NetworkError, ParseError, AccessDeniedError, AuthError;

    @Override
    public DataResult<T> loadInBackground() {
        DataResult<T> result = new DataResult<>();
        try {
            result.setData(loadData());
            result.setCode(200);
        } catch (Exception e) {
            result.setCode(ContextAsyncTask.getErrorCode(e));
            n.a.a.e(e);
        }
        // Holds the latest result, whether it succeeded or failed.
        lastResult = result;
        return result;
    }
}

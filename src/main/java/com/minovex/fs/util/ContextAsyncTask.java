/*
 * Runs a subclass-supplied request on the AsyncTask background thread and turns the outcome into
 * an HTTP-style status code, which it keeps in the shared responseCode field. doInBackground sets
 * 200 on success, or maps the caught error through getErrorCode. onPostExecute then logs the code
 * on the UI thread and passes it to UiUtils.showErrorMessage. The context is held weakly, so the
 * message is skipped once the context has been collected.
 */
package com.minovex.fs.util;

import android.content.Context;
import android.os.AsyncTask;

import com.minovex.fs.errors.AccessDeniedError;
import com.minovex.fs.errors.AuthError;
import com.minovex.fs.errors.NetworkError;
import com.minovex.fs.errors.ParseError;
import com.minovex.fs.errors.RequestError;

import java.lang.ref.WeakReference;
import timber.log.Timber;

public abstract class ContextAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected final WeakReference<Context> contextRef;
    /**
     * Stays 0 until doInBackground finishes. It is written on the background thread and read in
     * onPostExecute.
     */
    protected int responseCode = 0;

    public ContextAsyncTask(Context context) {
        super();
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * Example: a NetworkError gives 500 and an AccessDeniedError gives 403. Null and unlisted
     * types fall through to 502. ResultLoader reuses this mapping.
     */
    public static int getErrorCode(Exception e) {
        if (e == null) return 502;
        else if (e instanceof RequestError) return 400;
        else if (e instanceof NetworkError) return 500;
        else if (e instanceof AuthError) return 404;
        else if (e instanceof ParseError) return 502;
        else if (e instanceof AccessDeniedError) return 403;
        else return 502;
    }

    private void notifyResult() {
        if (contextRef.get() != null)
            UiUtils.showErrorMessage(contextRef.get(), responseCode);
    }

    @Override
    protected Result doInBackground(Params... params) {
        Result result = null;
        try {
            result = executeRequest(params);
            responseCode = 200;
        } catch (NetworkError | AuthError | ParseError | AccessDeniedError e) {
            responseCode = getErrorCode(e);
            Timber.e(e);
        }
        // On failure the result stays null, and the error shows only through responseCode.
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        Timber.d("%s... %d", this.getClass().getName(), responseCode);
        // Runs for every code, including 200.
        notifyResult();
    }

    protected abstract Result executeRequest(Params... params) throws NetworkError, ParseError, AccessDeniedError, AuthError;
}

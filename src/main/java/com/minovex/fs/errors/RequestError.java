package com.minovex.fs.errors;

/**
 * Checked failure of a request; ContextAsyncTask.getErrorCode maps it to a status code.
 */
public class RequestError extends Exception {
    public RequestError() {
        super();
    }

    public RequestError(String message) {
        super(message);
    }

    public RequestError(Throwable cause) {
        super(cause);
    }
}

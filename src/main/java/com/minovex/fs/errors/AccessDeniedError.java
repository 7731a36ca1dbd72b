package com.minovex.fs.errors;

/**
 * Checked failure of a request; ContextAsyncTask.getErrorCode maps it to a status code.
 */
public class AccessDeniedError extends Exception {
    public AccessDeniedError() {
        super();
    }

    public AccessDeniedError(String message) {
        super(message);
    }

    public AccessDeniedError(Throwable cause) {
        super(cause);
    }
}

package com.minovex.fs.errors;

/**
 * Checked failure of a request; ContextAsyncTask.getErrorCode maps it to a status code.
 */
public class AuthError extends Exception {
    public AuthError() {
        super();
    }

    public AuthError(String message) {
        super(message);
    }

    public AuthError(Throwable cause) {
        super(cause);
    }
}

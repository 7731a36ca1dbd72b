package com.minovex.fs.errors;

/**
 * Checked failure of a request; ContextAsyncTask.getErrorCode maps it to a status code.
 */
public class NetworkError extends Exception {
    public NetworkError() {
        super();
    }

    public NetworkError(String message) {
        super(message);
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }
}

package com.minovex.fs.errors;

/**
 * Checked failure of a request; ContextAsyncTask.getErrorCode maps it to a status code.
 */
public class ParseError extends Exception {
    public ParseError() {
        super();
    }

    public ParseError(String message) {
        super(message);
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}

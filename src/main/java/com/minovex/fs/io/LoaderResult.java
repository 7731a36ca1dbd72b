package com.minovex.fs.io;

/**
 * What a loader hands out: the data and an HTTP-style status code (200 ok, 201 replayed, or an
 * error code from ContextAsyncTask.getErrorCode).
 */
public class LoaderResult<T> {
    private T data;
    private int code;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getStatus() {
        return code;
    }

    public void setStatus(int status) {
        this.code = status;
    }
}

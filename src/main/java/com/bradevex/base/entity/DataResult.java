package com.bradevex.base.entity;

/**
 * The back end's answer envelope: errorCode 0 is success, 1003 means the login has expired; any
 * other code comes with errorMsg to show.
 */
public class DataResult<T> {
    private int errorCode;
    private String errorMsg;
    private T data;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "DataResult{errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", data=" + data + "}";
    }
}

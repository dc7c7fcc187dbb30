package com.calvira.sdk.http.response;

/**
 * The platform server's answer: code 100 is success, any other code is a failure whose msg is
 * shown to the user; data is the payload of the call.
 */
public class DataResponse<T> {
    public int code;
    public String msg;
    public T data;
}

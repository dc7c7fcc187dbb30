package com.calvira.sdk.base.exception;

/**
 * Base of the SDK's errors: an error code and the plain message shown or passed to the game.
 */
public class XJBaseException extends RuntimeException {
    private int errorCode;

    public XJBaseException(String msg) {
        super(msg);
    }

    public XJBaseException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getSimpleMsg() {
        return getMessage();
    }
}

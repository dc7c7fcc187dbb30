package com.calvira.sdk.exception;

import com.calvira.sdk.base.exception.XJBaseException;

/**
 * Thrown when the game uses the SDK wrongly (a missing lifecycle call, a missing adapter or config).
 */
public class BaseXJException extends XJBaseException {
    public BaseXJException(String msg) {
        super(msg);
    }
}

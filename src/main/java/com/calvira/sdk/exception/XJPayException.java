package com.calvira.sdk.exception;

import com.calvira.sdk.base.exception.XJBaseException;

/**
 * A pay failure passed to the game's PayCallBack.
 */
public class XJPayException extends XJBaseException {
    public XJPayException(int errorCode, String msg) {
        super(errorCode, msg);
    }
}

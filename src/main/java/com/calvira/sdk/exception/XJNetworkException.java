package com.calvira.sdk.exception;

import com.calvira.sdk.base.exception.XJBaseException;

/**
 * A failed request: the SDK's error code (e.g. 20002) and the code the server answered with.
 */
public class XJNetworkException extends XJBaseException {
    private int appNetworkCode;

    public XJNetworkException(int errorCode, String msg) {
        super(errorCode, msg);
    }

    public XJNetworkException(int errorCode, int appNetworkCode, String msg) {
        super(errorCode, msg);
        this.appNetworkCode = appNetworkCode;
    }

    public int getAppNetworkCode() {
        return appNetworkCode;
    }
}

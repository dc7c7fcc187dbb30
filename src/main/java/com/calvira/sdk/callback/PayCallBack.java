/*
 * The game hears how a payment ended: success, failure with its XJPayException, or cancel.
 */
package com.calvira.sdk.callback;

import com.calvira.sdk.exception.XJPayException;

/**
 * The game's pay callback.
 */
public interface PayCallBack {
    void onSuccess();

    void onFailed(XJPayException e);

    void onCancel();
}

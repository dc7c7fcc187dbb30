/*
 * Result of a channel payment: a receipt on success, a cancel, or an error.
 */
package com.calvira.sdk.base.channel;

import com.calvira.sdk.base.exception.XJBaseException;

public interface ChannelPayCallback {
    void onPaySuccess(ChannelPayReceipt receipt);

    void onPayCancel();

    void onPayFailed(XJBaseException e);
}

/*
 * Result of a channel's init; NoopGameChannelProvider reports failure here.
 */
package com.calvira.sdk.base.channel;

import com.calvira.sdk.base.exception.XJBaseException;

public interface ChannelInitCallback {
    void onInitSuccess();

    void onInitFailed(XJBaseException e);
}

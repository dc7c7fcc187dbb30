/*
 * Result of a channel exit; a failure carries only a message string, not an exception.
 */
package com.calvira.sdk.base.channel;

public interface ChannelExitCallback {
    void onExitSuccess();

    void onExitFailed(String msg);
}

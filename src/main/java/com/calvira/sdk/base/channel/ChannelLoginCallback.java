/*
 * Result of a channel login: the user on success, a cancel without data, or an error.
 */
package com.calvira.sdk.base.channel;

import com.calvira.sdk.base.exception.XJBaseException;
import com.calvira.sdk.base.login.XJUserInfo;

public interface ChannelLoginCallback {
    void onLoginSuccess(XJUserInfo userInfo);

    void onLoginCancel();

    void onLoginFailed(XJBaseException e);
}

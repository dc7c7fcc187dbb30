package com.calvira.sdk.callback;

import com.calvira.sdk.entity.UserInfo;

/**
 * The game's login callback: one of the three methods is called when a login ends.
 */
public interface LoginCallBack {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFail();

    void onLoginCancel();
}
